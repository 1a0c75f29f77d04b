package com.smaato.sdk.core.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.core.di.DiRegistry;

/**
 * The log layer of the SDK's DI container: one {@link Logger} for all.
 */
public final class DiLogLayer {

    private DiLogLayer() {
    }

    /**
     * Registers the logger: it logs at {@code logLevel} and above, or nothing when logging is
     * disabled.
     */
    @NonNull
    public static DiRegistry createRegistry(boolean loggingEnabled, @Nullable LogLevel logLevel) {
        final Logger logger = new AndroidLogger(loggingEnabled ? logLevel : null);
        return DiRegistry.of(registry -> registry.registerFactory(Logger.class, di -> logger));
    }

    @NonNull
    public static Logger getLoggerFrom(@NonNull DiConstructor diConstructor) {
        return diConstructor.get(Logger.class);
    }
}
