/*
 * Banner mapper for banner-presenter requests: it takes the impression size from the request's
 * banner size, so a 320x50 ad dimension yields Size(320, 50).
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Size;
import com.smaato.sdk.ub.UBBannerSize;
import com.smaato.sdk.ub.prebid.PrebidRequest;

import static com.smaato.sdk.core.util.Objects.requireNonNull;

final class BannerBannerMapper extends BannerMapper {

    @NonNull
    @Override
    final Size specifySize(@NonNull PrebidRequest prebidRequest) {
        // bannerSize is nullable on the request and is passed through requireNonNull before its
        // dimension is read.
        final UBBannerSize bannerSize = requireNonNull(prebidRequest.bannerSize);
        return new Size(bannerSize.adDimension.getWidth(), bannerSize.adDimension.getHeight());
    }
}
