package com.smaato.sdk.interstitial;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.Objects;

/**
 * Contains general {@link InterstitialAd} request result, if non-successful
 */
public class InterstitialRequestError {
    @NonNull
    private final InterstitialError interstitialError;
    @Nullable
    private final String publisherId;
    @Nullable
    private final String adSpaceId;

    /**
     * Only the error is required; either ID may be null and is returned as given.
     */
    InterstitialRequestError(@NonNull InterstitialError interstitialError,
                             @Nullable String publisherId,
                             @Nullable String adSpaceId) {
        // Fails here on null, so getInterstitialError never returns null.
        this.interstitialError = Objects.requireNonNull(interstitialError);
        this.publisherId = publisherId;
        this.adSpaceId = adSpaceId;
    }

    /**
     * Publisher ID of the request
     *
     * @return publisher ID or {@code null}
     */
    @Nullable
    public String getPublisherId() {
        return publisherId;
    }

    /**
     * Ad space ID of the request
     *
     * @return ad space ID or {@code null}
     */
    @Nullable
    public String getAdSpaceId() {
        return adSpaceId;
    }

    /**
     * Request error
     */
    @NonNull
    public InterstitialError getInterstitialError() {
        return interstitialError;
    }

}
