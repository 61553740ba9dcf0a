/* Stand-in for the image picker library com.luck.picture.lib (see PictureSelector). */
package com.luck.picture.lib.config;

public final class PictureConfig {

    /** The request code of a pick, as the activity's result sees it. */
    public static final int CHOOSE_REQUEST = 0x1c1;
}
