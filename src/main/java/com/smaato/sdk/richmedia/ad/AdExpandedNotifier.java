/*
 * Notifies a BannerAdPresenter.Listener that the ad expanded, passing the owner field of the bound
 * PresenterHolder as the source; create() builds one notifier per holder.
 */
package com.smaato.sdk.richmedia.ad;

import android.support.annotation.NonNull;

import com.smaato.sdk.core.ad.BannerAdPresenter;
import com.smaato.sdk.core.util.fi.Consumer;

final class AdExpandedNotifier implements Consumer {

    @NonNull
    private final InterstitialAdController.PresenterHolder owner;

    private AdExpandedNotifier(@NonNull InterstitialAdController.PresenterHolder owner) {
        this.owner = owner;
    }

    /**
     * The holder's owner field is read at each call, not at construction. An element that is not a
     * listener throws ClassCastException.
     */
    @Override
    public void accept(@NonNull Object element) {
        ((BannerAdPresenter.Listener) element).onAdExpanded(owner.owner);
    }

    public static Consumer create(@NonNull InterstitialAdController.PresenterHolder owner) {
        return new AdExpandedNotifier(owner);
    }
}
