package com.smaato.sdk.ub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * <h3>UBBidRequestError</h3>
 * UBBidRequestError class is returned when for some reason the library is not able to load a Smaato Unified Bidding ad.
 * UBBidRequestError includes the UBError which will indicate the reason why the ad could not be loaded.
 */
public class UBBidRequestError {

    @NonNull
    public final UBError error;

    @Nullable
    public final String publisherId;

    @Nullable
    public final String adSpaceId;

    @Nullable
    public final UBBannerSize ubBannerSize;

    /**
     * Throws NullPointerException at construction when error is null. The other fields may be
     * null; for example, non-banner requests carry no banner size.
     */
    public UBBidRequestError(@NonNull UBError error, @Nullable String publisherId, @Nullable String adSpaceId, @Nullable UBBannerSize ubBannerSize) {
        this.error = Objects.requireNonNull(error);
        this.publisherId = publisherId;
        this.adSpaceId = adSpaceId;
        this.ubBannerSize = ubBannerSize;
    }
}
