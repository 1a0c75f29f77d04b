/*
 * Pairs the bid parameters of a failed prebid with the PrebidException explaining the failure,
 * forming the failure side of a loader result; construction rejects null for either part with
 * NullPointerException.
 */
package com.smaato.sdk.ub.prebid;

import androidx.annotation.NonNull;

import java.util.Objects;

final class PrebidFailureResult {

    @NonNull
    final PrebidBidParams request;

    @NonNull
    final PrebidException error;

    PrebidFailureResult(
            @NonNull final PrebidBidParams request,
            @NonNull final PrebidException error
    ) {
        this.request = Objects.requireNonNull(request);
        this.error = Objects.requireNonNull(error);
    }
}
