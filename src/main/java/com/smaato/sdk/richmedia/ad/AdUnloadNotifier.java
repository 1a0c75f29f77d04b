/*
 * Notifies a BannerAdPresenter.Listener that the ad is being unloaded, passing the bound
 * PresenterHolder's owner field as the source; create() makes one notifier per holder.
 */
package com.smaato.sdk.richmedia.ad;

import android.support.annotation.NonNull;

import com.smaato.sdk.core.ad.BannerAdPresenter;
import com.smaato.sdk.core.util.fi.Consumer;

final class AdUnloadNotifier implements Consumer {

    @NonNull
    private final InterstitialAdController.PresenterHolder owner;

    private AdUnloadNotifier(@NonNull InterstitialAdController.PresenterHolder owner) {
        this.owner = owner;
    }

    /**
     * The owner is read from the holder at call time. Passing anything but a listener fails with
     * ClassCastException.
     */
    @Override
    public void accept(@NonNull Object element) {
        ((BannerAdPresenter.Listener) element).onAdUnload(owner.owner);
    }

    public static Consumer create(@NonNull InterstitialAdController.PresenterHolder owner) {
        return new AdUnloadNotifier(owner);
    }
}
