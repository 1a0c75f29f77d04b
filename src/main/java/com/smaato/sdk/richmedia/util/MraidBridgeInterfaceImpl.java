/*
 * Registers itself on a web view's JavaScript side under the name given at construction, then
 * forwards each non-empty string the page passes to call on to the consumer set in init.
 */
package com.smaato.sdk.richmedia.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.TextUtils;
import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.richmedia.widget.RichMediaWebView;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class MraidBridgeInterfaceImpl implements MraidBridgeInterface {
    @NonNull
    private String bridgeName;
    @NonNull
    private Consumer<String> messageConsumer;

    public MraidBridgeInterfaceImpl(@NonNull String bridgeName) {
        this.bridgeName = Objects.requireNonNull(bridgeName);
    }

    /**
     * With this annotation, page JavaScript on API 17 and above can reach call, while init stays
     * hidden from it.
     */
    @JavascriptInterface
    public void call(@Nullable String message) {
        // Null or empty messages are dropped without reaching the consumer.
        if (TextUtils.isEmpty(message)) return;
        this.messageConsumer.accept(message);
    }

    @Override
    @SuppressLint("AddJavascriptInterface")
    public void init(@NonNull RichMediaWebView webView, @NonNull Consumer<String> messageConsumer) {
        // The consumer is stored before registration, so any call arriving from the page already
        // finds it assigned.
        this.messageConsumer = Objects.requireNonNull(messageConsumer);
        webView.addJavascriptInterface(this, Objects.requireNonNull(bridgeName));
    }
}
