/*
 * Checks both directions of the bridge on a launched activity's web view: a page call through the
 * rbridge interface comes back as onRBridgeResult, and native events reach the page as
 * onRBridgeEvent with their quoting kept. told and call are shared with the plugin tests.
 */
package org.dalvalin.rbridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.dalvalin.fly.MainActivity;
import org.dalvalin.fly.MainActivityTest;
import org.dalvalin.rbridge.impl.REventsCenter;
import org.dalvalin.rbridge.impl.RSystemWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /** What the page is told last, once the main thread has run. */
    public static String told(RSystemWebView webView) {
        // Calls and events are posted to the main thread, so it is idled before the last script is
        // read.
        ShadowLooper.idleMainLooper();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /**
     * Calls the same object the page reaches as rbridge, from the test thread.
     */
    public static void call(RSystemWebView webView, String module, String method, String params, String callbackId) {
        ((RSystemWebView.RBridge) shadowOf(webView).getJavascriptInterface("rbridge")).call(module, method, params, callbackId);
    }

    @Test
    public void pageCallReachesPluginAndResultComesBack() {
        RSystemWebView webView = MainActivityTest.webView(MainActivityTest.launch());
        // The quote inside the callback id must arrive escaped; the photo module answers its
        // unknown method none with successed false.
        call(webView, "photo", "none", "{}", "call\"7");
        assertEquals("onRBridgeResult(\"call\\\"7\",{\"data\":{},\"successed\":false})", told(webView));
    }

    @Test
    public void eventsReachPage() {
        MainActivity activity = MainActivityTest.launch();
        RSystemWebView webView = MainActivityTest.webView(activity);
        REventsCenter.getInstance(activity.getApplicationContext()).send("OpenDocument", "a\"b");
        assertEquals("onRBridgeEvent(\"OpenDocument\",\"a\\\"b\")", told(webView));
        // JsBridge.send turns a null payload into a literal null, not the string "null".
        JsBridge.getInstance().send(activity, "onResume", null);
        assertEquals("onRBridgeEvent(\"onResume\",null)", told(webView));
        REventsCenter.getInstance(activity).sendBigDataByUserEvent("PhotoDidSelectBase64", "{\"data\":[]}");
        assertEquals("onRBridgeEvent(\"PhotoDidSelectBase64\",{\"data\":[]})", told(webView));
    }
}
