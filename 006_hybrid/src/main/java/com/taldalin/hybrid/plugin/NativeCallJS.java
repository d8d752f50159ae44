/*
 * Calls back a page function by the id that HostApp stored for it. apply writes the quoted id,
 * followed by data as literal JSON, into a javascript: url.
 */
package com.taldalin.hybrid.plugin;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * A page function handed to a native method through the bridge. apply calls it in the page with
 * a JSON argument (the page side HostApp keeps the functions by id).
 */
public class NativeCallJS {

    private final WebView webView;
    private final String id;

    public NativeCallJS(WebView webView, String id) {
        this.webView = webView;
        this.id = id;
    }

    public void apply(JSONObject data) throws Exception {
        // Like every WebView call, this belongs on the UI thread.
        webView.loadUrl("javascript:HostApp.__call__(" + JSONObject.quote(id) + "," + data + ");");
    }
}
