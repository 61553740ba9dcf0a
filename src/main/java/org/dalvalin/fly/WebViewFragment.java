/*
 * Creates the page's web view in onCreateView, registers it with the bridge alongside a document
 * and a photo plugin bound to the activity, and loads the bundled index.html.
 */
package org.dalvalin.fly;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.dalvalin.rbridge.JsBridge;
import org.dalvalin.rbridge.impl.RSystemWebView;
import org.dalvalin.rbridge.impl.plugin.DocumentPlugin;
import org.dalvalin.rbridge.impl.plugin.PhotoPlugin;

/**
 * Shows the app's page, joined through the bridge to the document and photo plugins.
 */
public class WebViewFragment extends Fragment {

    private RSystemWebView mWebView;

    public static WebViewFragment newInstance() {
        return new WebViewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = new RSystemWebView(getActivity());
        // register replaces any earlier view and plugin list, so only the newest view gets events
        // and answers calls.
        JsBridge.getInstance().register(mWebView, new DocumentPlugin(getActivity()), new PhotoPlugin(getActivity()));
        mWebView.loadUrl("file:///android_asset/index.html");
        return mWebView;
    }

    /**
     * Null until onCreateView has run.
     */
    public RSystemWebView getWebView() {
        return mWebView;
    }
}
