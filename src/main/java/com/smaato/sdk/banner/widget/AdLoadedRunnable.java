/*
 * Holds a repository listener and a loaded presenter in final fields, so the result can be handed
 * on later as a plain Runnable; run forwards both unchanged to the static
 * AdRepositoryListener.handleAdLoaded.
 */
package com.smaato.sdk.banner.widget;

import com.smaato.sdk.core.ad.BannerAdPresenter;

/**
 * Passes a loaded presenter to handleAdLoaded on whichever thread runs this.
 */
final class AdLoadedRunnable implements Runnable {

    private final AdRepositoryListener listener;
    private final BannerAdPresenter presenter;

    private AdLoadedRunnable(AdRepositoryListener listener, BannerAdPresenter presenter) {
        this.listener = listener;
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        AdRepositoryListener.handleAdLoaded(listener, presenter);
    }

    /**
     * Each call makes a new instance.
     */
    public static Runnable create(AdRepositoryListener listener, BannerAdPresenter presenter) {
        return new AdLoadedRunnable(listener, presenter);
    }
}
