package com.smaato.sdk.ub.prebid.api.model.request;

final class RewardedVideoMapper extends VideoMapper {
    RewardedVideoMapper(boolean isPhone) {
        super(isPhone);
    }

    @Override
    final int getSkipValue() {
        return 0;
    }

    @Override
    final int getSkipminValue() {
        return 0;
    }

    @Override
    final boolean isRewarded() {
        return true;
    }
}
