/*
 * Serves the bridge's "photo" module by launching the PictureSelector library from the hosting
 * Activity: "takePhoto" opens the camera and "pickPhoto" the gallery, both saving PNG with
 * free-style cropping and compression at quality 80. findActivity unwraps the plugin's Context to
 * reach that Activity. The promise is answered at once with successed and an empty data map; the
 * image itself comes back through the Activity's result callback under
 * PictureConfig.CHOOSE_REQUEST.
 */
package org.dalvalin.rbridge.impl.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;

import java.util.HashMap;
import java.util.Map;

import org.dalvalin.rbridge.core.RPromise;
import org.dalvalin.rbridge.core.RWebkitPlugin;

public class PhotoPlugin extends RWebkitPlugin {

    public static final String MODULE_NAME = "photo";

    public static final String METHOD_TAKE_PHOTO = "takePhoto";

    public static final String METHOD_PICK_PHOTO = "pickPhoto";

    private Context mContext;

    public PhotoPlugin(Context c) {
        this.mContext = c;
    }

    @Override
    public void onPluginCalled(String module, String method, String params, RPromise promise) {
        // Calls for other modules return without settling the promise.
        if (!MODULE_NAME.equals(module)) {
            return;
        }


        try {
            // Unknown methods are rejected by throwing, which sends them through the catch so the
            // caller still gets successed false rather than no answer.
            if (!METHOD_TAKE_PHOTO.equals(method) && !METHOD_PICK_PHOTO.equals(method)) {
                throw new IllegalArgumentException("Unknown method: " + method);
            }
            // 打开相机拍照或从相册选择图片
            if (METHOD_TAKE_PHOTO.equals(method)) {
                PictureSelector.create(findActivity(this.mContext))
                        .openCamera(PictureMimeType.ofImage())// 跳转然后直接调相机
                        .imageFormat(".png")// 拍照保存图片格式后缀
                        .enableCrop(true)// 是否裁剪 true or false
                        .freeStyleCropEnabled(true)
                        .compress(true)// 是否压缩 true or false
                        .cropCompressQuality(80)// 裁剪压缩质量 int
                        .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code

            }

            if (METHOD_PICK_PHOTO.equals(method)) {

                PictureSelector.create(findActivity(this.mContext))
                        .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .imageFormat(".png")// 拍照保存图片格式后缀
                        .enableCrop(true)// 是否裁剪 true or false
                        .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                        .compress(true)// 是否压缩 true or false
                        .cropCompressQuality(80)// 裁剪压缩质量 int
                        .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code;
            }

            // Reached as soon as the picker is launched; successed true does not mean an image was
            // taken or chosen.
            Map<String, Object> result = new HashMap<>();
            result.put("successed", true);
            result.put("data", new HashMap<>());

            Gson gson = new Gson();
            final String json = gson.toJson(result);
            promise.setResult(json);
        } catch (Exception ex) {

            // The failure result has no error field; the exception shows up only in the printed
            // stack trace.
            Map<String, Object> result = new HashMap<>();
            result.put("successed", false);
            result.put("data", new HashMap<>());

            Gson gson = new Gson();
            final String json = gson.toJson(result);
            promise.setResult(json);
            ex.printStackTrace();
        }
    }

    /**
     * Walks the chain of base contexts until an Activity appears: a ContextThemeWrapper around an
     * Activity yields that Activity, while an application context ends at a base that is not a
     * wrapper and returns null.
     */
    @Nullable
    private static Activity findActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            ContextWrapper wrapper = (ContextWrapper) context;
            return findActivity(wrapper.getBaseContext());
        }

        return null;
    }
}
