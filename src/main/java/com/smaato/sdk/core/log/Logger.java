package com.smaato.sdk.core.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Writes the SDK's log lines. With arguments, the message is a {@link String#format} pattern.
 */
public interface Logger {

    void debug(@NonNull LogDomain domain, @NonNull String message, @Nullable Object... args);

    void info(@NonNull LogDomain domain, @NonNull String message, @Nullable Object... args);

    void error(@NonNull LogDomain domain, @NonNull String message, @Nullable Object... args);

    /**
     * Logs the message followed by the stack trace of the throwable.
     */
    void error(@NonNull LogDomain domain, @NonNull Throwable throwable, @NonNull String message, @Nullable Object... args);
}
