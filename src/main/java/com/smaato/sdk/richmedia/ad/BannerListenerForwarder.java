/*
 * Adapts the static HolderCallback.forwardListener to a Consumer by binding one HolderCallback at
 * creation, so every listener passed to accept is forwarded through that same callback.
 */
package com.smaato.sdk.richmedia.ad;

import android.support.annotation.NonNull;

import com.smaato.sdk.core.ad.BannerAdPresenter;
import com.smaato.sdk.core.util.fi.Consumer;

final class BannerListenerForwarder implements Consumer {

    @NonNull
    private final InterstitialAdController.PresenterHolder.HolderCallback owner;

    private BannerListenerForwarder(@NonNull InterstitialAdController.PresenterHolder.HolderCallback owner) {
        this.owner = owner;
    }

    /**
     * The element must be a BannerAdPresenter.Listener; the cast throws ClassCastException
     * otherwise, and forwardListener is then never called.
     */
    @Override
    public void accept(@NonNull Object element) {
        InterstitialAdController.PresenterHolder.HolderCallback.forwardListener(owner, (BannerAdPresenter.Listener) element);
    }

    public static Consumer create(@NonNull InterstitialAdController.PresenterHolder.HolderCallback owner) {
        return new BannerListenerForwarder(owner);
    }
}
