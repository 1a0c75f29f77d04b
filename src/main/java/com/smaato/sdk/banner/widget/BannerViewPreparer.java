package com.smaato.sdk.banner.widget;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.fi.Consumer;

/**
 * Shared stateless consumer run before a new ad is shown: destroys the presenter shown so far and
 * clears the view. Arguments that are not a BannerView fail the cast.
 */
final class BannerViewPreparer implements Consumer {

    private static final BannerViewPreparer INSTANCE = new BannerViewPreparer();

    private BannerViewPreparer() {
    }

    @Override
    public final void accept(Object o) {
        final BannerView bannerView = (BannerView) o;
        Objects.onNotNull(bannerView.controller.presenterReference.get(), PresenterDestroyer.getInstance());
        BannerController.clearBannerView(bannerView);
    }

    public static Consumer create() {
        return INSTANCE;
    }
}
