/*
 * Stand-in for the image picker library com.luck.picture.lib, which no registry here serves: only
 * the members that the app calls. The camera and the gallery are handed on to the platform.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** The device's camera. */
    public PictureSelectionModel openCamera(int mimeType) {
        // mimeType is ignored here. The library uses it to choose photo or video capture.
        return new PictureSelectionModel(activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
    }

    /** The device's gallery, picking items of mimeType. */
    public PictureSelectionModel openGallery(int mimeType) {
        Intent pick = new Intent(Intent.ACTION_PICK);
        pick.setType(mimeType == PictureMimeType.ofImage() ? "image/*" : "*/*");
        return new PictureSelectionModel(activity, pick);
    }

    /** The files picked, from the result Intent: its data Uri and its ClipData items. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        if (data.getData() != null) {
            result.add(new LocalMedia(data.getData().getPath()));
        }
        ClipData clip = data.getClipData();
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            Uri uri = clip.getItemAt(i).getUri();
            if (uri != null && !uri.equals(data.getData())) {
                result.add(new LocalMedia(uri.getPath()));
            }
        }
        return result;
    }
}
