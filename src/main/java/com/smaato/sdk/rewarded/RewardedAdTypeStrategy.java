package com.smaato.sdk.rewarded;

import android.support.annotation.NonNull;

import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.ad.RewardedAdPresenter;
import com.smaato.sdk.core.repository.AdTypeStrategy;
import com.smaato.sdk.core.util.Joiner;

import java.util.Arrays;

/**
 * A rewarded load of an ad space: its presenters are {@link RewardedAdPresenter}s, keyed
 * "publisherId_adSpaceId" as unified bidding keys the rewarded responses it caches.
 */
final class RewardedAdTypeStrategy implements AdTypeStrategy {

    @NonNull
    private final String uniqueKey;

    RewardedAdTypeStrategy(@NonNull String publisherId, @NonNull String adSpaceId) {
        uniqueKey = Joiner.join("_", Arrays.asList(publisherId, adSpaceId));
    }

    @NonNull
    @Override
    public String getUniqueKeyForType() {
        return uniqueKey;
    }

    @NonNull
    @Override
    public Class<? extends AdPresenter> getAdPresenterClass() {
        return RewardedAdPresenter.class;
    }
}
