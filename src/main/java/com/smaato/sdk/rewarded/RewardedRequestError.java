package com.smaato.sdk.rewarded;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smaato.sdk.core.util.Objects;

/**
 * Why a {@link RewardedInterstitial#loadAd} failed, and for which ad space.
 */
public final class RewardedRequestError {
    @NonNull
    private final RewardedError rewardedError;
    @Nullable
    private final String adSpaceId;

    RewardedRequestError(@NonNull RewardedError rewardedError, @Nullable String adSpaceId) {
        this.rewardedError = Objects.requireNonNull(rewardedError);
        this.adSpaceId = adSpaceId;
    }

    /**
     * Ad space ID of the request, or {@code null}
     */
    @Nullable
    public String getAdSpaceId() {
        return adSpaceId;
    }

    /**
     * Request error
     */
    @NonNull
    public RewardedError getRewardedError() {
        return rewardedError;
    }
}
