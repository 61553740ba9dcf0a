/* Stand-in for the image picker library com.luck.picture.lib (see PictureSelector). */
package com.luck.picture.lib.entity;

public class LocalMedia {

    private final String compressPath;

    public LocalMedia(String compressPath) {
        this.compressPath = compressPath;
    }

    /** The picked image's file. */
    public String getCompressPath() {
        return compressPath;
    }
}
