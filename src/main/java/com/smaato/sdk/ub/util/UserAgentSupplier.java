/*
 * Reads the default WebView user-agent string on demand by creating a short-lived WebView, taking
 * the user agent from its settings and then destroying it; instances come only from create, since
 * the constructor is private.
 */
package com.smaato.sdk.ub.util;

import android.content.Context;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.fi.NullableSupplier;

final class UserAgentSupplier implements NullableSupplier<String> {

    @NonNull
    private final Context context;

    private UserAgentSupplier(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public String get() {
        WebView webView = new WebView(context);
        String userAgent = webView.getSettings().getUserAgentString();
        webView.destroy();
        return userAgent;
    }

    public static NullableSupplier<String> create(@NonNull Context context) {
        return new UserAgentSupplier(context);
    }
}
