package org.dalvalin.rbridge.core;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * The answer to one page call: setResult evaluates onRBridgeResult(callbackId, result) in the page.
 */
public class RPromise {

    private final WebView mWebView;

    private final String mCallbackId;

    public RPromise(WebView webView, String callbackId) {
        this.mWebView = webView;
        this.mCallbackId = callbackId;
    }

    /**
     * @param json the result, a JSON object that the page receives as an object
     */
    public void setResult(String json) {
        // callbackId is quoted, but json is inserted raw, so it must be valid JavaScript, such as
        // a JSON object.
        final String script = "onRBridgeResult(" + JSONObject.quote(mCallbackId) + "," + json + ")";
        // WebView must be used on the main thread, and setResult may be called from any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mWebView.evaluateJavascript(script, null);
            }
        });
    }
}
