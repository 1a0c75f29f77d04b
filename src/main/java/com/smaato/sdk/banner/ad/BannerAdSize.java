package com.smaato.sdk.banner.ad;

import android.support.annotation.NonNull;

import com.smaato.sdk.core.ad.AdDimension;

/**
 * The sizes of banner ads that {@code BannerView} can load.
 */
public enum BannerAdSize {
    XX_LARGE_320x50(AdDimension.XX_LARGE),
    MEDIUM_RECTANGLE_300x250(AdDimension.MEDIUM_RECTANGLE),
    LEADERBOARD_728x90(AdDimension.LEADERBOARD),
    SKYSCRAPER_120x600(AdDimension.SKYSCRAPER);

    /**
     * The width and height of the ad, in dp.
     */
    @NonNull
    public final AdDimension adDimension;

    BannerAdSize(@NonNull AdDimension adDimension) {
        this.adDimension = adDimension;
    }
}
