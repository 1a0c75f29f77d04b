/*
 * Keeps one video ad presenter per publisher and ad space key, built by
 * VideoAdRepositoryKeyShaper, in a map passed in by the caller. put stores the presenter and
 * attaches a listener that removes it again once the presenter closes, completes, expires or
 * errors, and get looks it up by the same ids. Every public method synchronizes on this
 * repository, and the removal callback calls back into remove, so all map changes go through the
 * same lock.
 */
package com.smaato.sdk.video.repository;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.util.Objects;

import java.util.Map;

public class RetainedAdPresenterRepository {

    @NonNull
    private final Logger logger;
    @NonNull
    private final VideoAdRepositoryKeyShaper videoAdRepositoryKeyShaper;
    @NonNull
    private final Map<String, AdPresenterCacheEntry<VideoAdPresenter>> adPresentersCache;

    RetainedAdPresenterRepository(@NonNull Logger logger,
                                  @NonNull VideoAdRepositoryKeyShaper videoAdRepositoryKeyShaper,
                                  @NonNull Map<String, AdPresenterCacheEntry<VideoAdPresenter>> adPresentersCache) {
        this.logger = Objects.requireNonNull(logger);
        this.videoAdRepositoryKeyShaper = Objects.requireNonNull(videoAdRepositoryKeyShaper);
        this.adPresentersCache = Objects.requireNonNull(adPresentersCache);
    }

    @Nullable
    public synchronized VideoAdPresenter get(@NonNull String publisherId, @NonNull String adSpaceId) {
        final String key = videoAdRepositoryKeyShaper.shapeKey(publisherId, adSpaceId);
        AdPresenterCacheEntry<VideoAdPresenter> entry = adPresentersCache.get(key);
        return (entry == null) ? null : entry.getAdPresenter();
    }

    @NonNull
    public synchronized String put(@NonNull VideoAdPresenter videoAdPresenter) {
        final String key = videoAdRepositoryKeyShaper.shapeKey(videoAdPresenter.getPublisherId(), videoAdPresenter.getAdSpaceId());
        RetainedRepositoryAdPresenterListener presenterListener = new RetainedRepositoryAdPresenterListener(videoAdPresenter) {
            @Override
            public void onReadyToBeRemovedFromCache(@NonNull VideoAdPresenter adPresenter) {
                // The listener detaches itself first so it is not called again for this presenter,
                // then removes the entry through remove, which leaves a newer presenter stored
                // under the same key untouched.
                adPresenter.removeListener(this);
                remove(adPresenter);
            }
        };
        videoAdPresenter.addListener(presenterListener);
        adPresentersCache.put(key, new AdPresenterCacheEntry<>(videoAdPresenter, presenterListener));
        return key;
    }

    /**
     * Removes the entry for the presenter's key only while that entry still holds this presenter.
     */
    public synchronized void remove(@NonNull VideoAdPresenter videoAdPresenter) {
        final String key = videoAdRepositoryKeyShaper.shapeKey(videoAdPresenter.getPublisherId(), videoAdPresenter.getAdSpaceId());
        AdPresenterCacheEntry<VideoAdPresenter> entry = adPresentersCache.get(key);
        if (entry != null && entry.getAdPresenter() == videoAdPresenter) {
            adPresentersCache.remove(key);
        }
    }
}
