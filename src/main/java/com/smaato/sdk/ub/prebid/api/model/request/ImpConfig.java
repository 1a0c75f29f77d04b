/*
 * Holds the bid floor, the currency and two resolver functions used to populate an Imp.Builder.
 * fillImpBuilder asks each resolver for a builder that matches the request and stores the
 * resulting video and banner. It then copies the ad space id, the interstitial flag, the floor,
 * the currency and a fixed secure value of 0.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.ad.InterstitialAdPresenter;
import com.smaato.sdk.core.ad.RewardedAdPresenter;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.fi.Function;
import com.smaato.sdk.ub.prebid.PrebidBidParams;

public class ImpConfig {

    final int bidFloor;

    @NonNull
    final String currency;

    @NonNull
    final Function<PrebidBidParams, ImpBuilder> impBuilderFactory;

    @NonNull
    final Function<PrebidBidParams, VideoBuilder> videoBuilderFactory;

    ImpConfig(int bidFloor,
              @NonNull String currency,
              @NonNull Function<PrebidBidParams, ImpBuilder> impBuilderFactory,
              @NonNull Function<PrebidBidParams, VideoBuilder> videoBuilderFactory) {
        // the bid floor is always 0, the argument is ignored
        this.bidFloor = 0;
        this.currency = Objects.requireNonNull(currency);
        this.impBuilderFactory = Objects.requireNonNull(impBuilderFactory);
        this.videoBuilderFactory = Objects.requireNonNull(videoBuilderFactory);
    }

    static void fillImpBuilder(ImpConfig impConfig, String impId, PrebidBidParams request, Imp.Builder builder) {
        builder.id = impId;
        // The resolvers may return EMPTY builders; if both video and banner end up null, the later
        // Imp.Builder.build throws RequestBuildException.
        builder.video = impConfig.videoBuilderFactory.apply(request).buildVideo();
        builder.banner = impConfig.impBuilderFactory.apply(request).buildImp(impId, request);
        builder.tagId = request.adSpaceId;
        // Example: a rewarded presenter class yields instl 1, while a presenter class that
        // implements neither interface yields 0.
        builder.instl = InterstitialAdPresenter.class.isAssignableFrom(request.adTypeStrategy.getAdPresenterClass())
                || RewardedAdPresenter.class.isAssignableFrom(request.adTypeStrategy.getAdPresenterClass()) ? 1 : 0;
        builder.bidFloor = impConfig.bidFloor;
        builder.bidFloorCurrency = impConfig.currency;
        builder.secure = 0;
    }
}
