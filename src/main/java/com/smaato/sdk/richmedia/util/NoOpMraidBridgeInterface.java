/*
 * Satisfies the bridge contract with an init that registers nothing and keeps no consumer, so no
 * messages are ever delivered.
 */
package com.smaato.sdk.richmedia.util;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.richmedia.widget.RichMediaWebView;

public class NoOpMraidBridgeInterface implements MraidBridgeInterface {
    @Override
    public void init(@NonNull RichMediaWebView webView, @NonNull Consumer<String> messageConsumer) {
    }
}
