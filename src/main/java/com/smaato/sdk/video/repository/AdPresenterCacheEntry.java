/*
 * Pairs a cached ad presenter with the listener object stored alongside it, and rejects either one
 * if it is null.
 */
package com.smaato.sdk.video.repository;

import android.support.annotation.NonNull;

import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.util.Objects;

class AdPresenterCacheEntry<T extends AdPresenter> {
    @NonNull
    private final T adPresenter;
    /**
     * Typed as Object so that any listener type can be held.
     */
    @NonNull
    private final Object listener;

    AdPresenterCacheEntry(@NonNull T adPresenter, @NonNull Object listener) {
        this.adPresenter = Objects.requireNonNull(adPresenter);
        this.listener = Objects.requireNonNull(listener);
    }

    @NonNull
    T getAdPresenter() {
        return adPresenter;
    }
}
