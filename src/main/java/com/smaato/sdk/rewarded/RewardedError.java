package com.smaato.sdk.rewarded;

/**
 * Why a rewarded ad could not be loaded or shown.
 */
public enum RewardedError {
    /** The ad server has no ad for the request. */
    NO_AD_AVAILABLE,
    /** The request is wrong, e.g. an empty ad space id or the SDK not initialised. */
    INVALID_REQUEST,
    /** The ad server could not be reached. */
    NETWORK_ERROR,
    /** Anything else went wrong. */
    INTERNAL_ERROR,
    /** A resource of the creative expired before it could be used. */
    CREATIVE_RESOURCE_EXPIRED,
    /** No more ads of the ad space can be kept loaded. */
    CACHE_LIMIT_REACHED
}
