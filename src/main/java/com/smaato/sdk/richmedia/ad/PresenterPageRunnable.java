/*
 * When run, reads the presenter held in the holder's owner's presenterRef and passes it through
 * Objects.onNotNull to an AdUnloadNotifier made for the same holder.
 */
package com.smaato.sdk.richmedia.ad;

import android.support.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;

final class PresenterPageRunnable implements Runnable {

    /**
     * presenterRef is read at each run, not at construction, so the presenter current at that
     * moment is used.
     */
    @NonNull
    private final InterstitialAdController.PresenterHolder owner;

    private PresenterPageRunnable(@NonNull InterstitialAdController.PresenterHolder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Whatever presenterRef yields must be a BannerAdPresenter.Listener, because
        // AdUnloadNotifier casts it before reporting the unload.
        Objects.onNotNull(
                owner.owner.presenterRef.get(),
                AdUnloadNotifier.create(owner));
    }

    public static Runnable create(@NonNull InterstitialAdController.PresenterHolder owner) {
        return new PresenterPageRunnable(owner);
    }
}
