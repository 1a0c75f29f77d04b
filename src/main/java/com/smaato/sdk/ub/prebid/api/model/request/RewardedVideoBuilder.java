package com.smaato.sdk.ub.prebid.api.model.request;

/**
 * A rewarded ad's video: not skippable.
 */
final class RewardedVideoBuilder extends VideoBuilder {

    RewardedVideoBuilder() {
        super(0, 0, true);
    }
}
