package com.smaato.sdk.banner.widget;

import com.smaato.sdk.core.ad.BannerAdPresenter;
import com.smaato.sdk.core.util.fi.Consumer;

/**
 * Shows the presenter fixed at creation in the given BannerView. Arguments that are not a
 * BannerView fail the cast.
 */
final class AdLoadedNotifier implements Consumer {

    private final BannerAdPresenter presenter;

    private AdLoadedNotifier(BannerAdPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void accept(Object bannerView) {
        AdRepositoryListener.showAd(presenter, (BannerView) bannerView);
    }

    public static Consumer create(BannerAdPresenter presenter) {
        return new AdLoadedNotifier(presenter);
    }
}
