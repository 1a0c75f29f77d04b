/*
 * Carries an AdLoader.Error kind, which must not be null, with the underlying exception as its
 * cause. toString shows both, and that text is what the loader's failure log prints.
 */
package com.smaato.sdk.core.ad;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;

/**
 * Why an ad load failed.
 */
public final class AdLoaderException extends Exception {

    @NonNull
    private final AdLoader.Error errorType;

    public AdLoaderException(@NonNull AdLoader.Error errorType, @NonNull Exception reason) {
        super(reason);
        this.errorType = Objects.requireNonNull(errorType);
    }

    @NonNull
    public AdLoader.Error getErrorType() {
        return errorType;
    }

    @Override
    public String toString() {
        return "AdLoaderException{errorType=" + errorType + ", reason=" + getCause() + "}";
    }
}
