/*
 * Interstitial video settings on top of VideoMapper: skip is 1 with a skipmin of 5, the ad is not
 * rewarded, and the phone flag goes to the base class.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

final class InterstitialVideoMapper extends VideoMapper {
    InterstitialVideoMapper(boolean isPhone) {
        super(isPhone);
    }

    @Override
    final int getSkipValue() {
        return 1;
    }

    @Override
    final int getSkipminValue() {
        return 5;
    }

    @Override
    final boolean isRewarded() {
        return false;
    }
}
