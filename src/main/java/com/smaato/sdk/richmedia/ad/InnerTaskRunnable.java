/*
 * Wraps a HolderCallback so that running it calls HolderCallback.runPending with that callback,
 * letting the pending work be handed over as a plain Runnable.
 */
package com.smaato.sdk.richmedia.ad;

import android.support.annotation.NonNull;

final class InnerTaskRunnable implements Runnable {

    @NonNull
    private final InterstitialAdController.PresenterHolder.HolderCallback owner;

    private InnerTaskRunnable(@NonNull InterstitialAdController.PresenterHolder.HolderCallback owner) {
        this.owner = owner;
    }

    /**
     * Every run targets the callback captured in create(); running twice calls runPending twice.
     */
    @Override
    public void run() {
        InterstitialAdController.PresenterHolder.HolderCallback.runPending(owner);
    }

    public static Runnable create(@NonNull InterstitialAdController.PresenterHolder.HolderCallback owner) {
        return new InnerTaskRunnable(owner);
    }
}
