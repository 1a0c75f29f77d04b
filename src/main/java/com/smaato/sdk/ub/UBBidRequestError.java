/*
 * Immutable failure report passed to PrebidListener in place of a bid; only the error is required,
 * and the ids and banner size may be null.
 */
package com.smaato.sdk.ub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.Objects;

public class UBBidRequestError {
    @Nullable
    public final String publisherId;
    @Nullable
    public final String adSpaceId;
    @Nullable
    public final UBBannerSize ubBannerSize;
    @NonNull
    public final UBError error;

    public UBBidRequestError(@NonNull UBError error,
                             @Nullable String publisherId,
                             @Nullable String adSpaceId,
                             @Nullable UBBannerSize ubBannerSize) {
        this.error = Objects.requireNonNull(error);
        // When the SDK is not initialised, UnifiedBidding passes a null publisher id here, and
        // also a null banner size for interstitial and rewarded requests.
        this.publisherId = publisherId;
        this.adSpaceId = adSpaceId;
        this.ubBannerSize = ubBannerSize;
    }
}
