/*
 * Checks the photo module. pickPhoto answers at once with success and starts a gallery pick for
 * images, and the JPEG picked later reaches the page as a PhotoDidSelectBase64 event holding its
 * format and base64 data. A plugin built on a context that is not an activity fails the call.
 */
package org.dalvalin.rbridge.impl.plugin;

import static org.dalvalin.rbridge.BridgeTest.call;
import static org.dalvalin.rbridge.BridgeTest.told;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.luck.picture.lib.config.PictureConfig;

import java.io.File;
import java.io.FileOutputStream;

import org.dalvalin.fly.MainActivity;
import org.dalvalin.fly.MainActivityTest;
import org.dalvalin.rbridge.core.RPromise;
import org.dalvalin.rbridge.impl.RSystemWebView;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PhotoPluginTest {

    @Test
    public void pickedPhotoReachesPageAsBase64() throws Exception {
        MainActivity activity = MainActivityTest.launch();
        RSystemWebView webView = MainActivityTest.webView(activity);
        call(webView, "photo", "pickPhoto", "{}", "5");
        // The promise is settled before any photo is picked; the image itself comes later as an
        // event.
        assertEquals("onRBridgeResult(\"5\",{\"data\":{},\"successed\":true})", told(webView));
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        // The gallery is started with PictureConfig.CHOOSE_REQUEST as its request code.
        assertEquals(PictureConfig.CHOOSE_REQUEST, gallery.requestCode);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals("image/*", gallery.intent.getType());

        // A real 8x8 JPEG is written so that the plugin has a decodable file to encode.
        File jpeg = new File(activity.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // receiveResult delivers the file's uri as the gallery's result data, which
        // obtainMultipleResult reads as the one picked file.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        String event = told(webView);
        String prefix = "onRBridgeEvent(\"PhotoDidSelectBase64\",";
        assertTrue(event.startsWith(prefix));
        // The payload is the raw JSON object, sent unquoted, so stripping the prefix and the
        // closing parenthesis leaves parseable JSON.
        JSONObject result = new JSONObject(event.substring(prefix.length(), event.length() - 1));
        assertEquals("jpeg", result.getString("format"));
        // One picked file gives one non-empty base64 string in data.
        assertEquals(1, result.getJSONArray("data").length());
        assertTrue(result.getJSONArray("data").getString(0).length() > 0);
    }

    @Test
    public void contextWithoutActivityFails() {
        MainActivity activity = MainActivityTest.launch();
        RSystemWebView webView = MainActivityTest.webView(activity);
        // An application context is not an activity, so takePhoto answers successed false.
        new PhotoPlugin(activity.getApplicationContext()).onPluginCalled("photo", "takePhoto", "{}", new RPromise(webView, "6"));
        assertEquals("onRBridgeResult(\"6\",{\"data\":{},\"successed\":false})", told(webView));
    }
}
