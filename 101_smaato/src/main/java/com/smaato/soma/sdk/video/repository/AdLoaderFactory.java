/*
 * Hands out ad loaders built from the DI container given at construction. VideoAdLoaderRepository
 * calls it once for each new request key.
 */
package com.smaato.soma.sdk.video.repository;

import android.support.annotation.NonNull;

import com.smaato.soma.sdk.core.ad.AdLoader;
import com.smaato.soma.sdk.core.ad.DiAdLayer;
import com.smaato.soma.sdk.core.di.DiConstructor;
import com.smaato.soma.sdk.core.util.Objects;

public final class AdLoaderFactory {
    @NonNull
    private final DiConstructor diConstructor;

    public AdLoaderFactory(@NonNull DiConstructor diConstructor) {
        this.diConstructor = Objects.requireNonNull(diConstructor);
    }

    /**
     * Package-private, so only classes in the repository package can ask for a loader.
     */
    @NonNull
    AdLoader getAdLoader() {
        return DiAdLayer.getNewAdLoaderFrom(diConstructor);
    }
}
