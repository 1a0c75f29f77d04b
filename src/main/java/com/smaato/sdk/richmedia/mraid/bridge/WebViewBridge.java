package com.smaato.sdk.richmedia.mraid.bridge;

import android.support.annotation.NonNull;

import com.smaato.sdk.richmedia.widget.AdWebView;

/**
 * Tells the page's MRAID that it is ready, and sets page properties.
 */
public final class WebViewBridge {

    @NonNull
    private final AdWebView webView;

    public WebViewBridge(@NonNull AdWebView webView) {
        this.webView = webView;
    }

    /**
     * The page has loaded and its MRAID has its properties: fires MRAID ready.
     */
    public void fireReady() {
        Js.call(webView, "fire", "ready");
    }

    public void setProperty(@NonNull String property, boolean value) {
        Js.call(webView, "set", Js.json(property, value));
    }
}
