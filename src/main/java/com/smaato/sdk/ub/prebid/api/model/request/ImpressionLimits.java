/*
 * Fixes the LimitsProvider bounds at a minimum of 1 and a maximum of 5.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

public final class ImpressionLimits extends LimitsProvider {
    @Override
    final int getMinLimit() {
        return 1;
    }

    @Override
    final int getMaxLimit() {
        return 5;
    }
}
