package com.smaato.sdk.banner.widget;

import com.smaato.sdk.core.util.fi.Consumer;

/**
 * Tells the given BannerView of the error fixed at creation. Arguments that are not a BannerView
 * fail the cast.
 */
final class AdFailedNotifier implements Consumer {

    private final BannerError error;

    private AdFailedNotifier(BannerError error) {
        this.error = error;
    }

    @Override
    public final void accept(Object bannerView) {
        AdRepositoryListener.notifyAdFailed(error, (BannerView) bannerView);
    }

    public static Consumer create(BannerError error) {
        return new AdFailedNotifier(error);
    }
}
