/* Stand-in for the image picker library com.luck.picture.lib (see PictureSelector). */
package com.luck.picture.lib.config;

public final class PictureMimeType {

    public static int ofImage() {
        return 1;
    }
}
