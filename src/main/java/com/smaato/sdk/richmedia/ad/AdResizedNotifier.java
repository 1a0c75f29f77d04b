/*
 * Notifies a BannerAdPresenter.Listener that the ad was resized by casting the received element
 * and calling onAdResized.
 */
package com.smaato.sdk.richmedia.ad;

import android.support.annotation.NonNull;

import com.smaato.sdk.core.ad.BannerAdPresenter;
import com.smaato.sdk.core.util.fi.Consumer;

final class AdResizedNotifier implements Consumer {

    /**
     * The notifier has no fields, so one shared instance returned by instance() serves every
     * caller.
     */
    private static final Consumer INSTANCE = new AdResizedNotifier();

    private AdResizedNotifier() {
    }

    @Override
    public void accept(@NonNull Object element) {
        ((BannerAdPresenter.Listener) element).onAdResized();
    }

    public static Consumer instance() {
        return INSTANCE;
    }
}
