/*
 * Checked exception for a failed prebid, carrying the PrebidErrorType that classifies the failure
 * and the underlying exception. The same exception is passed to the superclass as its cause and
 * returned by getReason.
 */
package com.smaato.sdk.ub.prebid;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.SdkComponentException;
import com.smaato.sdk.ub.prebid.PrebidLoader.PrebidErrorType;

public final class PrebidException extends Exception implements SdkComponentException<PrebidErrorType> {

    @NonNull
    private final PrebidErrorType errorType;

    @NonNull
    private final Exception cause;

    PrebidException(
            @NonNull final PrebidErrorType errorType,
            @NonNull final String message,
            @NonNull final Exception error
    ) {
        super(message, error);
        this.errorType = errorType;
        this.cause = error;
    }

    @Override
    @NonNull
    public final Exception getReason() {
        return cause;
    }

    @Override
    @NonNull
    public final PrebidErrorType getErrorType() {
        return errorType;
    }
}
