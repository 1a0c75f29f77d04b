/*
 * Builds AdLoader instances through DiAdLayer using the DiConstructor given at construction, so
 * every loader resolves its dependencies from that one graph.
 */
package com.smaato.sdk.video.repository;

import android.support.annotation.NonNull;

import com.smaato.sdk.core.ad.AdLoader;
import com.smaato.sdk.core.ad.DiAdLayer;
import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.core.util.Objects;

/**
 * Creates new AdLoader instances from the given DiConstructor.
 */
public final class AdLoaderFactory {
    @NonNull
    private final DiConstructor diConstructor;

    public AdLoaderFactory(@NonNull DiConstructor diConstructor) {
        this.diConstructor = Objects.requireNonNull(diConstructor);
    }

    /**
     * Package-private, so only classes in the repository package can request loaders.
     */
    @NonNull
    AdLoader getAdLoader() {
        return DiAdLayer.getNewAdLoaderFrom(diConstructor);
    }
}
