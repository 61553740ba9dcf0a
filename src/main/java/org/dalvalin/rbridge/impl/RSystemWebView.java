package org.dalvalin.rbridge.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.dalvalin.rbridge.JsBridge;
import org.dalvalin.rbridge.core.RPromise;

/**
 * The web view of the app's page. The page calls native plugins through the JavaScript interface
 * "rbridge": rbridge.call(module, method, params, callbackId).
 */
public class RSystemWebView extends WebView {

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public RSystemWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        // A plain client keeps links loading in this view rather than in a browser.
        setWebViewClient(new WebViewClient());
        addJavascriptInterface(new RBridge(), "rbridge");
    }

    /**
     * The page's way in: each call runs on the main thread, handed to the registered plugins.
     */
    public class RBridge {

        @JavascriptInterface
        public void call(final String module, final String method, final String params, String callbackId) {
            // Made here so that each call answers with its own callbackId.
            final RPromise promise = new RPromise(RSystemWebView.this, callbackId);
            post(new Runnable() {
                @Override
                public void run() {
                    JsBridge.getInstance().call(module, method, params, promise);
                }
            });
        }
    }
}
