package org.dalvalin.rbridge.impl;

import android.content.Context;
import android.os.Handler;

import org.dalvalin.rbridge.JsBridge;
import org.json.JSONObject;

/**
 * Tells the page shown by the bridge of native events: onRBridgeEvent(event, data) is evaluated in
 * it. Before any page is shown there is no one to tell, and an event is dropped.
 */
public class REventsCenter {

    private final Handler mHandler;

    private REventsCenter(Context context) {
        this.mHandler = new Handler(context.getMainLooper());
    }

    public static REventsCenter getInstance(Context context) {
        // Each call makes a new center, not a singleton. They all tell the one page the bridge
        // holds.
        return new REventsCenter(context);
    }

    /**
     * @param data passed to the page as a string, or null
     */
    public void send(String event, String data) {
        // Quoted as a JSON string, so a"b becomes "a\"b". Null becomes the bare literal null.
        dispatch(event, data == null ? "null" : JSONObject.quote(data));
    }

    /**
     * @param json passed to the page as the object it encodes
     */
    public void sendBigDataByUserEvent(String event, String json) {
        // json goes in unquoted, so it must be valid JSON or the script fails in the page.
        dispatch(event, json);
    }

    private void dispatch(String event, String data) {
        final String script = "onRBridgeEvent(" + JSONObject.quote(event) + "," + data + ")";
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The page is looked up when the post runs, not when send is called.
                RSystemWebView webView = JsBridge.getInstance().getWebView();
                if (webView != null) {
                    webView.evaluateJavascript(script, null);
                }
            }
        });
    }
}
