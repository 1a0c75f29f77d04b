package com.smaato.sdk.nativead;

/**
 * Why a native ad did not load.
 */
public enum NativeAdError {
    /** The request lacks a part (e.g. the ad space id), or the SDK is not initialised. */
    INVALID_REQUEST,
    /** The ad server has no ad for the request. */
    NO_AD_AVAILABLE,
    /** The ad server could not be reached. */
    NETWORK_ERROR,
    /** Anything else, e.g. an ad response that is not a native ad. */
    INTERNAL_ERROR
}
