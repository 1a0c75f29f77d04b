/*
 * Banner mapper for interstitials whose size depends only on the phone flag given at construction,
 * never on the request. The full-screen dimension is taken from OpenRTBUtils and copied into a
 * Size.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.ad.AdDimension;
import com.smaato.sdk.core.util.Size;
import com.smaato.sdk.ub.prebid.PrebidRequest;
import com.smaato.sdk.ub.util.OpenRTBUtils;

final class InterstitialBannerMapper extends BannerMapper {

    private final boolean isPhone;

    InterstitialBannerMapper(boolean isPhone) {
        this.isPhone = isPhone;
    }

    @NonNull
    @Override
    final Size specifySize(@NonNull PrebidRequest prebidRequest) {
        AdDimension dimension = OpenRTBUtils.specifyFullscreenAdDimension(isPhone);
        return new Size(dimension.getWidth(), dimension.getHeight());
    }
}
