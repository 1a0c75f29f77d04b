/*
 * Bundles a core ad API response with its matching prebid response in one immutable holder that
 * callers read through public final fields.
 */
package com.smaato.sdk.ub.prebid.api;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.api.ApiAdResponse;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.ub.prebid.api.model.response.PrebidResponse;

public final class ApiPrebidResponse {

    @NonNull
    public final ApiAdResponse apiAdResponse;
    @NonNull
    public final PrebidResponse prebidResponse;

    /**
     * Package-private, so only this package creates instances; each argument goes through
     * Objects.requireNonNull before being stored.
     */
    ApiPrebidResponse(@NonNull final ApiAdResponse apiAdResponse,
                      @NonNull final PrebidResponse prebidResponse) {
        this.apiAdResponse = Objects.requireNonNull(apiAdResponse);
        this.prebidResponse = Objects.requireNonNull(prebidResponse);
    }
}
