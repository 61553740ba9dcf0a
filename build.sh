#!/usr/bin/env bash
# Run by the Maven build (pom.xml) after copy-dependencies: unpacks the AARs' classes (Maven puts no
# AAR on a classpath), then has Debian's aapt build R and the resources apk that Robolectric loads.
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
target=$base/target
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/tmp"

res=()
unpack() { # the AARs of one scope, their classes into $2
    for aar in "$target/aar/$1"/*.aar; do
        dir=$target/aar-x/$(basename "$aar" .aar)
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then (cd "$2" && jar xf "$jar"); fi
        done
        if [ "$1" = compile ] && [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    done
}
unpack compile "$target/classes"
unpack test "$target/test-classes"
rm -rf "$target/classes/META-INF" "$target/test-classes/META-INF"

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" --extra-packages android.support.v7.appcompat:android.support.compat \
    -F "$target/resources.ap_"

# the update API stand-in's certificate (stubs/update-api) and the trust store that the tests give the app
keys=$target/update-api
if [ ! -f "$keys/trust.p12" ]; then
    mkdir -p "$keys"
    keytool -genkeypair -alias update-api -keyalg RSA -dname CN=api.bq04.com -ext SAN=dns:api.bq04.com -validity 3650 \
        -storetype PKCS12 -keystore "$keys/server.p12" -storepass changeit
    keytool -exportcert -alias update-api -keystore "$keys/server.p12" -storepass changeit -file "$keys/server.cer"
    keytool -importcert -noprompt -alias update-api -file "$keys/server.cer" -storetype PKCS12 -keystore "$keys/trust.p12" -storepass changeit
fi

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=org.dalvalin.fly
EOF
