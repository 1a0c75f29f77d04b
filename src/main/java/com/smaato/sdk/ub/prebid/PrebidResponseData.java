/*
 * Immutable result of a successful prebid load. It pairs the originating request with the parsed
 * API response and the bid fields taken from that response. PrebidProvider caches mediaData as the
 * ad markup and prices the bid from this object.
 */
package com.smaato.sdk.ub.prebid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.ub.prebid.api.ApiPrebidResponse;

public class PrebidResponseData {

    /**
     * The originating request is kept so later steps can read its ad space without consulting the
     * response.
     */
    @NonNull
    public final PrebidRequest prebidRequest;

    @NonNull
    public final ApiPrebidResponse apiPrebidResponse;

    @NonNull
    public final String id;

    /**
     * Price is a primitive and is therefore always present.
     */
    public final double price;

    @NonNull
    public final String mediaData;

    @NonNull
    public final String currency;

    /**
     * The bid id is the only field allowed to be null.
     */
    @Nullable
    public final String bidId;

    PrebidResponseData(@NonNull PrebidRequest prebidRequest,
                       @NonNull ApiPrebidResponse apiPrebidResponse,
                       @NonNull String id,
                       double price,
                       @NonNull String mediaData,
                       @NonNull String currency,
                       @Nullable String bidId) {
        this.prebidRequest = Objects.requireNonNull(prebidRequest);
        this.apiPrebidResponse = Objects.requireNonNull(apiPrebidResponse);
        this.id = Objects.requireNonNull(id);
        this.price = price;
        this.mediaData = Objects.requireNonNull(mediaData);
        this.currency = Objects.requireNonNull(currency);
        this.bidId = bidId;
    }
}
