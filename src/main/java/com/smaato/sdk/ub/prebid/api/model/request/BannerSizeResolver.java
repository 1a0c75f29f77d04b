/*
 * Gives the impression size for banner bids by copying the width and height of the banner ad
 * dimension in the parameters. It throws NullPointerException when the parameters carry no banner
 * size.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.Size;
import com.smaato.sdk.ub.UBBannerSize;
import com.smaato.sdk.ub.prebid.PrebidBidParams;

final class BannerSizeResolver extends ImpBuilder {

    @NonNull
    @Override
    final Size getSize(@NonNull PrebidBidParams params) {
        UBBannerSize bannerSize = Objects.requireNonNull(params.bannerSize);
        return new Size(bannerSize.adDimension.getWidth(), bannerSize.adDimension.getHeight());
    }
}
