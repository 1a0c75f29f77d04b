/*
 * Pairs a failed prebid request with the loader error code that explains the failure; the
 * constructor requires both to be non-null.
 */
package com.smaato.sdk.ub.prebid;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;

final class PrebidError {

    @NonNull
    final PrebidRequest prebidRequest;

    @NonNull
    final ApiPrebidLoader.Error error;

    PrebidError(@NonNull PrebidRequest prebidRequest, @NonNull ApiPrebidLoader.Error error) {
        this.prebidRequest = Objects.requireNonNull(prebidRequest);
        this.error = Objects.requireNonNull(error);
    }
}
