package com.smaato.sdk.core.util;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * Creates handlers.
 */
public final class HandlerCompat {

    private HandlerCompat() {
    }

    /**
     * A handler on the given looper.
     */
    @NonNull
    public static Handler create(@NonNull Looper looper) {
        return new Handler(looper);
    }
}
