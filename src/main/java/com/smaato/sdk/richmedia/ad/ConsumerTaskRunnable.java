/*
 * Defers running a consumer against a HolderCallback: create() captures the pair, and run() passes
 * both to HolderCallback.runConsumer, so the work can be handed over as a plain Runnable and run
 * later.
 */
package com.smaato.sdk.richmedia.ad;

import android.support.annotation.NonNull;

import com.smaato.sdk.core.util.fi.Consumer;

final class ConsumerTaskRunnable implements Runnable {

    @NonNull
    private final InterstitialAdController.PresenterHolder.HolderCallback owner;

    @NonNull
    private final Consumer consumer;

    private ConsumerTaskRunnable(@NonNull InterstitialAdController.PresenterHolder.HolderCallback owner,
            @NonNull Consumer consumer) {
        this.owner = owner;
        this.consumer = consumer;
    }

    /**
     * Each run repeats the same call with the same callback and consumer; the runnable keeps no
     * state of its own between runs.
     */
    @Override
    public void run() {
        InterstitialAdController.PresenterHolder.HolderCallback.runConsumer(owner, consumer);
    }

    public static Runnable create(@NonNull InterstitialAdController.PresenterHolder.HolderCallback owner,
            @NonNull Consumer consumer) {
        return new ConsumerTaskRunnable(owner, consumer);
    }
}
