package com.smaato.sdk.ng.utils;

import android.util.Log;

import androidx.annotation.NonNull;

/**
 * Writes the mediation adapters' messages to the Android log.
 */
public final class Logger {

    private Logger() {
    }

    /**
     * Logs a warning under the tag.
     */
    public static void w(@NonNull String tag, @NonNull String message) {
        Log.w(tag, message);
    }
}
