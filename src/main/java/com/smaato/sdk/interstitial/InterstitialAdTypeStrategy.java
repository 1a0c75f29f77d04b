package com.smaato.sdk.interstitial;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.ad.InterstitialAdPresenter;
import com.smaato.sdk.core.repository.AdTypeStrategy;
import com.smaato.sdk.core.util.Joiner;

import java.util.Arrays;

/**
 * An interstitial load of an ad space: its presenters are {@link InterstitialAdPresenter}s, keyed
 * "publisherId_adSpaceId" as unified bidding keys the interstitial responses it caches.
 */
final class InterstitialAdTypeStrategy implements AdTypeStrategy {

    @NonNull
    private final String uniqueKey;

    InterstitialAdTypeStrategy(@NonNull String publisherId, @NonNull String adSpaceId) {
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
        return InterstitialAdPresenter.class;
    }
}
