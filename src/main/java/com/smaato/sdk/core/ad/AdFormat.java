package com.smaato.sdk.core.ad;

/**
 * Formats of ads: the ones the ad server serves and the ones publishers ask for.
 */
public enum AdFormat {
    STATIC_IMAGE,
    RICH_MEDIA,
    VIDEO,
    NATIVE,
    CSM,
    /** Asked for by publishers: an interstitial of any server format. */
    INTERSTITIAL,
    /** Asked for by publishers: a static image or rich media ad. */
    DISPLAY
}
