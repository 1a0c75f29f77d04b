/*
 * Shared stateless Consumer that casts each argument to BannerView and hands it to
 * BannerController.refreshBannerView, so a non-BannerView argument throws ClassCastException.
 */
package com.smaato.sdk.banner.widget;

import com.smaato.sdk.core.util.fi.Consumer;

final class BannerViewRefresher implements Consumer {

    private static final BannerViewRefresher INSTANCE = new BannerViewRefresher();

    private BannerViewRefresher() {
    }

    @Override
    public final void accept(Object bannerView) {
        BannerController.refreshBannerView((BannerView) bannerView);
    }

    public static Consumer getInstance() {
        return INSTANCE;
    }
}
