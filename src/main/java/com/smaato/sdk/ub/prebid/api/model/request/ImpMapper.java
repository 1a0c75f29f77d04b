/*
 * Builds the single OpenRTB impression for a bid request out of a PrebidRequest. The banner and
 * video parts come from mapper objects that the two injected functions produce from that request
 * on every call. The other fields come from the request or from values fixed at construction: the
 * ad space becomes the tag id, rewarded presenters set the interstitial flag, and every impression
 * gets the same bid floor, currency and secure flag.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.ad.RewardedAdPresenter;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.fi.Function;
import com.smaato.sdk.ub.prebid.PrebidRequest;

import java.util.HashMap;
import java.util.Map;

public class ImpMapper {

    private static final Integer EXT_PRIVACY_ICON_VALUE = 1;

    /**
     * Fixed at 0, so every impression carries a zero bid floor expressed in defaultCurrency.
     */
    private final int defaultBidFloor = 0;
    @NonNull
    private final String defaultCurrency;
    @NonNull
    private final Function<PrebidRequest, BannerMapper> bannerMapperProvidingFunction;
    @NonNull
    private final Function<PrebidRequest, VideoMapper> videoMappingProvidingFunction;
    /**
     * Copied into the impression's secure flag as 1 when true and 0 when false.
     */
    private final boolean isHttpsOnly;


    ImpMapper(@NonNull String defaultCurrency,
              @NonNull Function<PrebidRequest, BannerMapper> bannerMapperProvidingFunction,
              @NonNull Function<PrebidRequest, VideoMapper> videoMappingProvidingFunction,
              boolean isHttpsOnly) {
        this.defaultCurrency = Objects.requireNonNull(defaultCurrency);
        this.bannerMapperProvidingFunction = Objects.requireNonNull(bannerMapperProvidingFunction);
        this.videoMappingProvidingFunction = Objects.requireNonNull(videoMappingProvidingFunction);
        this.isHttpsOnly = isHttpsOnly;
    }

    @Nullable
    public Imp map(@NonNull String requestId, @NonNull PrebidRequest prebidRequest) {
        Objects.requireNonNull(requestId);
        // The privacyIcon flag goes into ext only when the requested formats include VIDEO. Imp
        // has no ext, so ext is not sent.
        final Map<String, Object> ext = new HashMap<>();
        if (prebidRequest.adFormats.contains(AdFormat.VIDEO)) {
            ext.put("privacyIcon", EXT_PRIVACY_ICON_VALUE);
        }

        final Imp.Builder it = new Imp.Builder();
        it.id = requestId;
        // The video mapper's map takes no arguments, so the request only reaches it through the
        // providing function; the banner mapper gets the id and request directly.
        it.video = videoMappingProvidingFunction.apply(prebidRequest).map();
        it.banner = bannerMapperProvidingFunction.apply(prebidRequest).map(requestId, prebidRequest);
        it.tagId = prebidRequest.adSpaceId;
        // rewarded presenters are requested as interstitial impressions
        it.instl = RewardedAdPresenter.class.isAssignableFrom(prebidRequest.adTypeStrategy.getAdPresenterClass()) ? 1 : 0;
        it.bidFloor = defaultBidFloor;
        it.bidFloorCurrency = defaultCurrency;
        it.secure = isHttpsOnly ? 1 : 0;
        return it.build();
    }
}
