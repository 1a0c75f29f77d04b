package com.smaato.sdk.banner.widget;

/**
 * Why a banner has no ad to show, as given to {@link BannerView.EventListener#onAdFailedToLoad}.
 */
public enum BannerError {
    /** The ad server has no ad for this ad space. */
    NO_AD_AVAILABLE,
    /** The request was wrong, e.g. an empty ad space id or no size. */
    INVALID_REQUEST,
    /** The ad server could not be reached. */
    NETWORK_ERROR,
    /** The SDK could not make an ad of the response. */
    INTERNAL_ERROR,
    /** A resource of the ad's creative has expired. */
    CREATIVE_RESOURCE_EXPIRED,
    /** The shown ad has unloaded itself. */
    AD_UNLOADED,
    /** The SDK holds as many ads of this ad space as it may. */
    CACHE_LIMIT_REACHED
}
