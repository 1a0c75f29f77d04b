/*
 * Drops each line below the configured level, puts the domain in square brackets before the
 * message, formats the message only when there are arguments, adds the throwable's stack trace
 * when one is given, and writes the result to Android's log under one tag at the matching
 * priority.
 */
package com.smaato.sdk.core.log;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Writes to {@link Log} the lines at or above the given level; logs nothing without a level.
 */
final class AndroidLogger implements Logger {

    private static final String TAG = "SmaatoSdk";

    /**
     * Null makes the logger silent; DiLogLayer passes null when logging is disabled.
     */
    @Nullable
    private final LogLevel level;

    AndroidLogger(@Nullable LogLevel level) {
        this.level = level;
    }

    @Override
    public void debug(@NonNull LogDomain domain, @NonNull String message, @Nullable Object... args) {
        log(LogLevel.DEBUG, domain, null, message, args);
    }

    @Override
    public void info(@NonNull LogDomain domain, @NonNull String message, @Nullable Object... args) {
        log(LogLevel.INFO, domain, null, message, args);
    }

    @Override
    public void error(@NonNull LogDomain domain, @NonNull String message, @Nullable Object... args) {
        log(LogLevel.ERROR, domain, null, message, args);
    }

    @Override
    public void error(@NonNull LogDomain domain, @NonNull Throwable throwable, @NonNull String message, @Nullable Object... args) {
        log(LogLevel.ERROR, domain, throwable, message, args);
    }

    private void log(@NonNull LogLevel lineLevel, @NonNull LogDomain domain, @Nullable Throwable throwable,
                     @NonNull String message, @Nullable Object... args) {
        // Levels compare in declaration order DEBUG < INFO < ERROR; with level INFO, a DEBUG line
        // compares negative and is dropped while INFO and ERROR pass.
        if (level == null || lineLevel.compareTo(level) < 0) {
            return;
        }
        // Without arguments the message is used as is, so a '%' in it is never read as a format
        // pattern.
        String text = "[" + domain + "] " + (args == null || args.length == 0 ? message : String.format(message, args));
        if (throwable != null) {
            text += '\n' + Log.getStackTraceString(throwable);
        }
        // Any level other than DEBUG and INFO is written at Android's ERROR priority.
        Log.println(lineLevel == LogLevel.DEBUG ? Log.DEBUG : lineLevel == LogLevel.INFO ? Log.INFO : Log.ERROR, TAG, text);
    }
}
