/*
 * Unchecked exception that carries only a message, so callers need not declare or catch it.
 */
package com.smaato.sdk.ub.prebid.api;

import androidx.annotation.NonNull;

public class PrebidRequestException extends RuntimeException {

    public PrebidRequestException(@NonNull String message) {
        super(message);
    }
}
