package com.smaato.sdk.ub.prebid.api;

import androidx.annotation.NonNull;

/**
 * A prebid request could not be built from its parameters.
 */
public final class RequestBuildException extends RuntimeException {

    public RequestBuildException(@NonNull String message) {
        super(message);
    }
}
