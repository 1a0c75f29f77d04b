package com.smaato.sdk.richmedia.mraid.dataprovider;

/**
 * The MRAID placement type of an ad.
 */
public enum ViewabilityInfo {
    INLINE,
    INTERSTITIAL
}
