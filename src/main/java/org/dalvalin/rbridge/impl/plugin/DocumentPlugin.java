/*
 * Serves the bridge's "document" module: onPluginCalled parses the JSON params, takes the "url"
 * string and routes "open" to openFile and "preview" to previewFile. openFile resolves that string
 * under the app's external Downloads directory, wraps the file in a content or file Uri, and
 * launches a system chooser for an ACTION_VIEW intent. previewFile forwards the string unchanged
 * to an in-app broadcast. Both answer the promise with the same Gson-built JSON: successed,
 * downloading, error (holding msg on failure) and data.
 */
package org.dalvalin.rbridge.impl.plugin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.dalvalin.rbridge.core.RPromise;
import org.dalvalin.rbridge.core.RWebkitPlugin;
import org.dalvalin.rbridge.impl.REventsCenter;

public class DocumentPlugin extends RWebkitPlugin {

    private Context mContext;

    public static final String MODULE_NAME = "document";

    public static final String METHOD_OPEN = "open";

    public static final String METHOD_PREVIEW = "preview";

    /**
     * 文件扩展名与 MIME 类型的对应表
     */
    public static final String[][] MIME_MapTable = {
            {".doc", "application/msword"},
            {".xls", "application/vnd.ms-excel"},
            {".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {".pdf", "application/pdf"}
    };

    public DocumentPlugin(Context context) {
        this.mContext = context;
    }

    @Override
    public void onPluginCalled(String module, String method, String params, RPromise promise) {
        // Calls for any other module return without settling the promise.
        if (!MODULE_NAME.equals(module)) {
            return;
        }

        if (METHOD_OPEN.equals(method)) {
            try {
                // Params that are not valid JSON end in the catch below with only a stack trace,
                // so the promise gets no result; a missing "url" becomes the empty string through
                // optString.
                JSONObject obj = new JSONObject(params);
                String realUrl = obj.optString("url");
                openFile(this.mContext, realUrl, promise);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (METHOD_PREVIEW.equals(method)) {
            try {
                JSONObject obj = new JSONObject(params);
                String realUrl = obj.optString("url");
                previewFile(this.mContext, realUrl, promise);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Joins base and relative by plain concatenation, so relative must begin with a separator:
     * base /d/Download with "/a.pdf" gives /d/Download/a.pdf and is accepted, while "a.pdf" gives
     * /d/Downloada.pdf and is rejected. Canonical paths collapse ".." before the prefix test, so
     * "/../x" is refused; adding the separator to basePath keeps a sibling such as /d/Download2
     * out.
     */
    private static File resolveInside(File base, String relative) throws IOException {
        File target = new File(base.getPath() + relative);
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Invalid file path");
        }
        return target;
    }

    /**
     * Looks the type up by extension in the JDK file-name map; an unknown extension yields null,
     * so the intent carries no explicit type.
     */
    private String getMimeType(String url) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        return fileNameMap.getContentTypeFor(url);
    }


    /**
     * 预览文件
     *
     * @param context
     * @param fileUrl
     */
    private void previewFile(Context context, String fileUrl, RPromise promise) {
        try {

            // Sent to this app's own receiver only. Success is reported whether or not it handles it.
            Intent intent = new Intent();
            // No path or existence check happens on this route.
            intent.setAction("org.dalvalin.fly.PreviewBroadcast");
            intent.setPackage(context.getPackageName());
            intent.putExtra("url", fileUrl);
            context.sendBroadcast(intent);

            Map<String, Object> result = new HashMap<>();
            result.put("successed", true);
            result.put("downloading", false);
            result.put("error", new HashMap<>());
            result.put("data", new HashMap<>());

            Gson gson = new Gson();
            final String json = gson.toJson(result);

            promise.setResult(json);
        } catch (Exception e) {
            e.printStackTrace();

            Map<String, Object> error = new HashMap<>();
            error.put("msg", e.getMessage());

            Map<String, Object> result = new HashMap<>();
            result.put("successed", false);
            result.put("downloading", false);
            result.put("error", error);
            result.put("data", new HashMap<>());

            Gson gson = new Gson();
            final String json = gson.toJson(result);

            promise.setResult(json);
        }
    }

    private void openFile(Context context, String realUrl, RPromise promise) {
        // 设置intent的Action属性
        try {
            Intent intent = new Intent();
            // READ_URI_PERMISSION gives the chosen viewer temporary read access to the
            // FileProvider Uri.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction(Intent.ACTION_VIEW);

            // Null when external storage is unavailable; the resulting exception in resolveInside
            // falls to the catch and is reported as failure.
            File downloads = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            File target = resolveInside(downloads, realUrl);
            Uri uri = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //7.0以上需要FileProvider
                uri = FileProvider.getUriForFile(context, "org.dalvalin.rbridge.provider", target);
            } else {
                //7.0以下
                uri = Uri.fromFile(target);
            }

            // 设置intent的data和Type属性。
            intent.setDataAndType(uri, getMimeType(realUrl)); //获取文件file的MIME类型


            Intent chooser = null;

            // On API 22 and up the chooser reports the picked app by firing the PendingIntent at
            // the broadcast class loaded by name; a missing class throws ClassNotFoundException
            // into the catch. Older versions have no such callback, so OpenDocument is sent as
            // soon as the chooser starts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

                Class clazz = Class.forName("org.dalvalin.fly.ChoiceBroadcast");

                Intent choiceIntent = new Intent(context, clazz);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, choiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                chooser = Intent.createChooser(intent, "请选择对应的应用打开此文件！", pendingIntent.getIntentSender());
                context.startActivity(chooser);
            } else {

                chooser = Intent.createChooser(intent, "请选择对应的应用打开此文件！");
                context.startActivity(chooser);

                REventsCenter.getInstance(context).send("OpenDocument", "Success");
            }

            // Success means only that the chooser was started, not that a viewer opened the file.
            Map<String, Object> result = new HashMap<>();
            result.put("successed", true);
            result.put("downloading", false);
            result.put("error", new HashMap<>());
            result.put("data", new HashMap<>());

            Gson gson = new Gson();
            String json = gson.toJson(result);

            promise.setResult(json);
        } catch (Exception e) {
            // Every failure, whether a rejected path, a provider error or a missing class, is
            // answered with successed false and the exception message under error.msg.
            Map<String, Object> error = new HashMap<>();
            error.put("msg", e.getMessage());

            Map<String, Object> result = new HashMap<>();
            result.put("successed", false);
            result.put("downloading", false);
            result.put("error", error);
            result.put("data", new HashMap<>());

            Gson gson = new Gson();
            String json = gson.toJson(result);

            promise.setResult(json);
        }
    }


}
