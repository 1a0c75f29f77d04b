package com.smaato.sdk.ub;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.ad.AdDimension;

/**
 * The banner sizes that a banner prebid can be requested for.
 */
public enum UBBannerSize {
    XX_LARGE_320x50(AdDimension.XX_LARGE),
    MEDIUM_RECTANGLE_300x250(AdDimension.MEDIUM_RECTANGLE),
    LEADERBOARD_728x90(AdDimension.LEADERBOARD),
    SKYSCRAPER_120x600(AdDimension.SKYSCRAPER);

    @NonNull
    public final AdDimension adDimension;

    UBBannerSize(@NonNull AdDimension adDimension) {
        this.adDimension = adDimension;
    }
}
