package org.dalvalin.rbridge;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.dalvalin.rbridge.core.RPromise;
import org.dalvalin.rbridge.core.RWebkitPlugin;
import org.dalvalin.rbridge.impl.REventsCenter;
import org.dalvalin.rbridge.impl.RSystemWebView;

/**
 * Joins the page shown in an RSystemWebView with the native plugins registered for it.
 */
public class JsBridge {

    /**
     * There is one bridge per process. register replaces rather than adds, so only the last page
     * registered is served.
     */
    private static final JsBridge INSTANCE = new JsBridge();

    private RSystemWebView mWebView;

    /**
     * The list is empty until register, so a call made before then reaches no plugin and its
     * promise is never answered.
     */
    private List<RWebkitPlugin> mPlugins = Collections.emptyList();

    public static JsBridge getInstance() {
        return INSTANCE;
    }

    /**
     * Makes webView the page that hears events, and plugins the ones that answer its calls.
     */
    public void register(RSystemWebView webView, RWebkitPlugin... plugins) {
        this.mWebView = webView;
        this.mPlugins = Arrays.asList(plugins);
    }

    public RSystemWebView getWebView() {
        return mWebView;
    }

    public void call(String module, String method, String params, RPromise promise) {
        for (RWebkitPlugin plugin : mPlugins) {
            plugin.onPluginCalled(module, method, params, promise);
        }
    }

    public void send(Context context, String event, Object data) {
        // Non-null data goes through String.valueOf, so the page always gets a string.
        REventsCenter.getInstance(context).send(event, data == null ? null : String.valueOf(data));
    }
}
