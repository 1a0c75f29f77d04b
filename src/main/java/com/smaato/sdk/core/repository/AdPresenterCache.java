package com.smaato.sdk.core.repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.ad.AdPresenter;

/**
 * Loaded ad presenters kept for later display, per key (ad space).
 */
public interface AdPresenterCache {

    /**
     * A cached presenter that can be handed out, or null.
     */
    @Nullable
    AdPresenter get(@NonNull String key);

    /**
     * @return false when the presenter was not cached, e.g. the key is at capacity
     */
    boolean put(@NonNull String key, @NonNull AdPresenter adPresenter);

    /**
     * Drops the presenters of the key that can no longer be used.
     */
    void trim(@NonNull String key);

    int remainingCapacity(@NonNull String key);

    int perKeyCapacity();
}
