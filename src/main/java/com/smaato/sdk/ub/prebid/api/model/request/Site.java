/*
 * Serializes a site as JSON that holds only its id, and hosts the two resolvers that pick banner
 * and video builders for a request, plus the entry point for this package's dependency registry.
 * Both resolvers branch on the request's ad formats and on which presenter type its ad type
 * strategy's presenter class can be assigned to. Each falls back to an EMPTY builder when nothing
 * matches.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.ad.BannerAdPresenter;
import com.smaato.sdk.core.ad.InterstitialAdPresenter;
import com.smaato.sdk.core.ad.RewardedAdPresenter;
import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.collections.Lists;
import com.smaato.sdk.core.util.fi.Function;
import com.smaato.sdk.ub.prebid.PrebidBidParams;
import com.smaato.sdk.ub.util.JsonProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Site implements JsonProvider {

    @NonNull
    private String id;

    @NonNull
    public static DiRegistry createRegistry() {
        // Exposes this package's registrations through DiRegistrar's shared instance.
        return DiRegistry.of(DiRegistrar.getInstance());
    }

    static final class PresenterImpResolver implements Function<PrebidBidParams, ImpBuilder> {

        @NonNull
        @Override
        public final ImpBuilder apply(@NonNull PrebidBidParams request) {
            final Class adPresenterClass = request.adTypeStrategy.getAdPresenterClass();
            // The request needs at least one RICH_MEDIA or STATIC_IMAGE format. The interstitial
            // check comes first, so a presenter class assignable to both types gets
            // DisplaySizeProvider, and a request with only VIDEO gets ImpBuilder.EMPTY and
            // therefore no banner.
            if (Lists.any(request.adFormats, AdFormatPredicate.getInstance())) {
                if (InterstitialAdPresenter.class.isAssignableFrom(adPresenterClass)) {
                    return new DisplaySizeProvider();
                }
                if (BannerAdPresenter.class.isAssignableFrom(adPresenterClass)) {
                    return new BannerSizeResolver();
                }
            }
            return ImpBuilder.EMPTY;
        }
    }

    static final class VideoImpResolver implements Function<PrebidBidParams, VideoBuilder> {

        @NonNull
        @Override
        public final VideoBuilder apply(@NonNull PrebidBidParams request) {
            final Class adPresenterClass = request.adTypeStrategy.getAdPresenterClass();
            // The interstitial check comes first, so with VIDEO requested a presenter class
            // assignable to both types gets InterstitialVideoBuilder, one that is only rewarded
            // gets RewardedVideoBuilder, and one that is neither gets VideoBuilder.EMPTY.
            if (request.adFormats.contains(AdFormat.VIDEO)) {
                if (InterstitialAdPresenter.class.isAssignableFrom(adPresenterClass)) {
                    return new InterstitialVideoBuilder();
                }
                if (RewardedAdPresenter.class.isAssignableFrom(adPresenterClass)) {
                    return new RewardedVideoBuilder();
                }
            }
            return VideoBuilder.EMPTY;
        }
    }

    Site(String id) {
        this.id = Objects.requireNonNull(id);
    }

    @Override
    @NonNull
    public JSONObject toJson() {
        final Map<String, Object> jsonObject = new HashMap<>();
        jsonObject.put("id", id);
        return new JSONObject(jsonObject);
    }
}
