/*
 * Adapts the static InterstitialAdController.notifyBannerListener to a Consumer by binding the
 * controller at creation, so each listener given to accept is handed to that method together with
 * it.
 */
package com.smaato.sdk.richmedia.ad;

import android.support.annotation.NonNull;

import com.smaato.sdk.core.ad.BannerAdPresenter;
import com.smaato.sdk.core.util.fi.Consumer;

final class BannerListenerConsumer implements Consumer {

    @NonNull
    private final InterstitialAdController presenter;

    private BannerListenerConsumer(@NonNull InterstitialAdController presenter) {
        this.presenter = presenter;
    }

    /**
     * The element must be a BannerAdPresenter.Listener; anything else throws ClassCastException
     * before the controller is reached.
     */
    @Override
    public void accept(@NonNull Object element) {
        InterstitialAdController.notifyBannerListener(presenter, (BannerAdPresenter.Listener) element);
    }

    public static Consumer create(@NonNull InterstitialAdController presenter) {
        return new BannerListenerConsumer(presenter);
    }
}
