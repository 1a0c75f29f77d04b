/*
 * Holds a repository listener and a load exception in final fields, so the failure can be handed
 * on later as a plain Runnable, for example posted to a handler; run forwards both unchanged to
 * the static AdRepositoryListener.handleAdLoadError.
 */
package com.smaato.sdk.banner.widget;

import com.smaato.sdk.core.ad.AdLoaderException;

/**
 * Passes a load failure to handleAdLoadError on whichever thread runs this.
 */
final class AdLoadErrorRunnable implements Runnable {

    private final AdRepositoryListener listener;
    private final AdLoaderException exception;

    private AdLoadErrorRunnable(AdRepositoryListener listener, AdLoaderException exception) {
        this.listener = listener;
        this.exception = exception;
    }

    @Override
    public final void run() {
        AdRepositoryListener.handleAdLoadError(listener, exception);
    }

    public static Runnable create(AdRepositoryListener listener, AdLoaderException exception) {
        return new AdLoadErrorRunnable(listener, exception);
    }
}
