package com.smaato.sdk.video.ad;

/**
 * Why a video ad could not be loaded.
 */
public enum VideoError {
    NO_AD_AVAILABLE,
    INVALID_REQUEST,
    NETWORK_ERROR,
    INTERNAL_ERROR,
    CREATIVE_RESOURCE_EXPIRED
}
