/*
 * Shared stateless Consumer that casts its argument to BannerView and passes it to
 * BannerController.clearBannerView, so any other argument type throws ClassCastException.
 */
package com.smaato.sdk.banner.widget;

import com.smaato.sdk.core.util.fi.Consumer;

final class BannerViewClearer implements Consumer {

    private static final BannerViewClearer INSTANCE = new BannerViewClearer();

    private BannerViewClearer() {
    }

    @Override
    public final void accept(Object bannerView) {
        BannerController.clearBannerView((BannerView) bannerView);
    }

    public static Consumer getInstance() {
        return INSTANCE;
    }
}
