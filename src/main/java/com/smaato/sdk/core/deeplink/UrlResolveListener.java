package com.smaato.sdk.core.deeplink;

import android.content.Context;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.fi.Consumer;

/**
 * Told of the end of resolving a click URL.
 */
public interface UrlResolveListener {

    /**
     * The URL can be opened: the launcher opens it from the given context.
     */
    void onSuccess(@NonNull Consumer<Context> launcher);

    void onError();
}
