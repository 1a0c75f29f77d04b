/*
 * A placement that reports 0 for both skip and minimum skip.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

class ZeroVideoPlacement extends VideoPlacement {

    @Override
    final int getSkip() {
        return 0;
    }

    @Override
    final int getSkipMin() {
        return 0;
    }
}
