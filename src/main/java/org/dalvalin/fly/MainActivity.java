/*
 * Hosts the app's web content: it shows a background fragment, swaps in the web view fragment
 * after three seconds, and relays lifecycle events and photo-picker results to the JavaScript
 * side. Picked photos are shrunk as JPEG toward 100 KB, Base64-encoded and sent together as one
 * JSON event. At startup it also fetches the latest version from a remote endpoint and, if that is
 * numerically newer than the built version name, offers a dialog that opens the download address.
 * Back presses walk web history first, then need a double press to exit.
 */
package org.dalvalin.fly;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.dalvalin.rbridge.JsBridge;
import org.dalvalin.rbridge.impl.REventsCenter;
import org.dalvalin.rbridge.impl.RSystemWebView;

public class MainActivity extends AppCompatActivity {

    PreviewBroadcast previewBroadcast;
    private WebViewFragment webViewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Created up front so onBackPressed can reach it even before the delayed swap puts it on
        // screen.
        webViewFragment = WebViewFragment.newInstance();
        previewBroadcast = new PreviewBroadcast();
        //动态注册广播接收者
        IntentFilter filter = new IntentFilter();//创建IntentFilter对象

        filter.addAction("org.dalvalin.fly.PreviewBroadcast");
        //注册广播接收
        registerReceiver(previewBroadcast, filter);

        getSupportFragmentManager().beginTransaction().replace(R.id.container, BgFragment.newInstance()).commitAllowingStateLoss();

        // show the web view after the splash background has been displayed for a while
        Runnable runnable = new Runnable() {
            public void run() {
                getSupportFragmentManager().beginTransaction().replace(R.id.container, webViewFragment).commitAllowingStateLoss();
            }
        };
        View mainView = getWindow().getDecorView();
        // Posted on the decor view, so the swap runs on the UI thread 3000 ms after onCreate.
        mainView.postDelayed(runnable, 3000);

        checkUpdate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (previewBroadcast != null) {
            unregisterReceiver(previewBroadcast);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Notifies the web side, with no payload, each time the activity returns to the
        // foreground.
        JsBridge.getInstance().send(getBaseContext(), "onResume", null);
    }

    /**
     * Elapsed-realtime of the last back press that showed the exit toast; -1 means none yet, so
     * the first press can never exit.
     */
    private long mExitTime = -1;

    @Override
    public void onBackPressed() {
        if (webViewFragment != null) {
            RSystemWebView webView = webViewFragment.getWebView();
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                // Example: a toast press at 10000 ms and another at 11500 ms gives 1500 < 2000, so
                // the app exits; a second press at 12500 ms only restarts the window.
                if (mExitTime > 0 && SystemClock.elapsedRealtime() - mExitTime < 2000) {
                    super.onBackPressed();
                    System.exit(0);
                } else {
                    Toast.makeText(getApplicationContext(), "再次点击返回键退出应用", Toast.LENGTH_LONG).show();
                    mExitTime = SystemClock.elapsedRealtime();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<String> base64Images = new ArrayList<String>();
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList.size() > 0) {
                // Turns false if any image fails, but the loop continues, so the event still
                // carries every image that did encode.
                boolean successed = true;
                for (LocalMedia media : selectList) {
                    try {
                        // A null bitmap makes compressImage throw, which is caught below and marks
                        // the batch unsuccessful.
                        Bitmap bitmap = BitmapFactory.decodeFile(media.getCompressPath());
                        byte[] byteArray = compressImage(bitmap);
                        Log.e("最终图片大小：", byteArray.length / 1024 + "K");
                        String base64 = Base64.encodeToString(byteArray, Base64.NO_WRAP);
                        // add encoded image to result list
                        base64Images.add(base64);
                    } catch (Exception e) {
                        e.printStackTrace();
                        successed = false;
                    }
                }
                Map<String, Object> result = new HashMap<String, Object>();
                result.put("successed", successed);
                result.put("format", "jpeg");
                result.put("data", base64Images);
                // Uses the large-payload path because the JSON holds every image as Base64 text;
                // nothing is sent for an empty selection.
                REventsCenter.getInstance(getBaseContext()).sendBigDataByUserEvent("PhotoDidSelectBase64", new Gson().toJson(result));
            }
        }
    }

    /**
     * Encodes at quality 100, then retries at 80, 60, 40, 20 and 0 while the output exceeds 100 KB
     * in whole kilobytes, so up to 100 KB plus 1023 bytes passes. After the quality-0 pass quality
     * is -20 and the loop stops even if still large. Example: 350 KB at 100, 160 KB at 80, 90 KB
     * at 60 returns the quality-60 bytes.
     */
    private byte[] compressImage(Bitmap image) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

        int quality = 80;
        // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
        while (outputStream.toByteArray().length / 1024 > 100 && quality >= 0) {
            //重置outputStream即清空outputStream
            outputStream.reset();
            //这里压缩quality%，把压缩后的数据存放到outputStream中
            image.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            //每次都减少20
            quality -= 20;
            Log.e("图片大小：", outputStream.toByteArray().length / 1024 + "K");
        }
        return outputStream.toByteArray();
    }

    private void checkUpdate() {
        final String PGYER_APP_ID = "YOUR_PGYER_APP_ID";
        final String UPDATE_TOKEN = "YOUR_API_TOKEN";
        final String url = "https://api.bq04.com/apps/latest/" + PGYER_APP_ID + "?api_token=" + UPDATE_TOKEN;
        OkHttpClient okHttpClient = new OkHttpClient();
        final Request request = new Request.Builder().url(url).build();

        Call call = okHttpClient.newCall(request);

        // Failures are ignored, so without a network there is simply no update prompt.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {

                ResponseBody body = response.body();
                // This callback runs off the UI thread, hence runOnUiThread below; a missing
                // "versionShort" or "update_url" throws and is only logged.
                String bodyStr = body.string();
                try {
                    JSONObject jsonParams = new JSONObject(bodyStr);

                    final String oldVer = BuildConfig.VERSION_NAME;
                    final String newVer = jsonParams.getString("versionShort");
                    final String updateUrl = jsonParams.getString("update_url");

                    Log.e("UPDATE", "Old = " + oldVer);
                    Log.e("UPDATE", "New = " + newVer);
                    Log.e("UPDATE", "UPDATE URL = " + updateUrl);

                    // Prompts only when the remote version is strictly newer; equal, older or
                    // unparsable versions show nothing.
                    if (oldVer.equals(newVer) || !compareVersion(oldVer, newVer)) {
                        Log.e("UPDATE", " NO NEED TO UPDATE");
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showUpdateAlert(updateUrl);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e("UPDATE", "Error - " + e.toString());
                }
            }
        });
    }

    /**
     * Compares dot-separated segments left to right as integers, treating missing segments as 0.
     * Example: "1.0.13" vs "1.1" differ at the second segment (0 vs 1), so true; "1.0" vs "1.0.0"
     * gives false; a non-numeric segment throws and yields false.
     */
    private boolean compareVersion(String oldVer, String newVer) {
        try {
            String[] oldParts = oldVer.split("\\.");
            String[] newParts = newVer.split("\\.");

            for (int i = 0; i < Math.max(oldParts.length, newParts.length); i++) {
                int oldNum = i < oldParts.length ? Integer.parseInt(oldParts[i]) : 0;
                int newNum = i < newParts.length ? Integer.parseInt(newParts[i]) : 0;

                if (newNum != oldNum) {
                    return newNum > oldNum;
                }
            }
            return false;
        } catch (Exception e) {
            Log.e("compareVersion", e.getMessage());
        }
        return false;
    }


    /**
     * The single button hands the URI to whatever app handles ACTION_VIEW for it.
     */
    private void showUpdateAlert(final String updateUrl) {
        new AlertDialog.Builder(MainActivity.this).setTitle("提示").setMessage("更新最新版本").setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();

                intent.setData(Uri.parse(updateUrl));
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
            }
        }).create().show();
    }
}
