/*
 * Settings are applied once in the constructor, so every instance, AdWebView included, can run the
 * MRAID shim's scripts and lets the content behind it show through.
 */
package com.smaato.sdk.richmedia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.webkit.WebView;

/**
 * A web view for creatives: JavaScript on, transparent, without scroll bars.
 */
public class RichMediaWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public RichMediaWebView(@NonNull Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setBackgroundColor(Color.TRANSPARENT);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }
}
