package com.smaato.sdk.banner.widget;

import android.support.annotation.NonNull;

import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.ad.BannerAdPresenter;
import com.smaato.sdk.core.repository.AdTypeStrategy;
import com.smaato.sdk.core.util.Joiner;

import java.util.Arrays;

/**
 * A banner load of one publisher's ad space and size. The key, e.g. "p1_s1_0", joins publisher id,
 * ad space id and the size's ordinal as unified bidding keys the banner bids it caches.
 */
final class BannerAdTypeStrategy implements AdTypeStrategy {

    @NonNull
    private final String uniqueKey;

    BannerAdTypeStrategy(@NonNull String publisherId, @NonNull String adSpaceId, @NonNull BannerAdSize bannerAdSize) {
        uniqueKey = Joiner.join("_", Arrays.asList(publisherId, adSpaceId, bannerAdSize.ordinal()));
    }

    @NonNull
    @Override
    public String getUniqueKeyForType() {
        return uniqueKey;
    }

    @NonNull
    @Override
    public Class<? extends AdPresenter> getAdPresenterClass() {
        return BannerAdPresenter.class;
    }
}
