package com.smaato.sdk.ub.errorreporter;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.core.di.DiRegistry;

/**
 * The error reporters of the DI container: one for configuration errors, one for ad events.
 */
public final class DiErrorReporter {

    private DiErrorReporter() {
    }

    @NonNull
    public static DiRegistry createRegistry() {
        return GeoPoint.createRegistry();
    }

    @NonNull
    public static ErrorReporter getConfigErrorReporter(@NonNull DiConstructor diConstructor) {
        return diConstructor.get("configErrorReporter", ErrorReporter.class);
    }

    @NonNull
    public static ErrorReporter getEventErrorReporter(@NonNull DiConstructor diConstructor) {
        return GeoPoint.getEventErrorReporter(diConstructor);
    }
}
