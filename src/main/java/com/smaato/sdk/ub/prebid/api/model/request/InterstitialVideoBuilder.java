package com.smaato.sdk.ub.prebid.api.model.request;

/**
 * An interstitial's video: skippable after 5 seconds.
 */
final class InterstitialVideoBuilder extends VideoBuilder {

    InterstitialVideoBuilder() {
        super(1, 5, false);
    }
}
