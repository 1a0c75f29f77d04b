/*
 * Serves video ad loads to callers, reusing a cached presenter while it is still valid. loadAd
 * either answers at once from adPresentersCache or records the caller's listener under the shaped
 * key and asks VideoAdLoaderRepository to load; that repository's success and error callbacks,
 * wired in the constructor, take the listener back out of listenersCache and notify it. A
 * successful load also caches the presenter with a listener that evicts it once it is ready to be
 * removed. Every method except the constructor synchronizes on this instance.
 */
package com.smaato.sdk.video.repository;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smaato.sdk.core.ad.AdLoaderException;
import com.smaato.sdk.core.ad.AdRequest;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.util.Objects;

import java.util.Map;

public class VideoRepository {

    @NonNull
    private final Logger logger;
    @NonNull
    private final VideoAdLoaderRepository videoAdLoaderRepository;
    @NonNull
    private final VideoAdRepositoryKeyShaper videoAdRepositoryKeyShaper;
    @NonNull
    private final Map<String, AdPresenterCacheEntry<VideoAdPresenter>> adPresentersCache;
    @NonNull
    private final Map<String, Listener> listenersCache;

    public VideoRepository(@NonNull Logger logger,
                           @NonNull VideoAdRepositoryKeyShaper videoAdRepositoryKeyShaper,
                           @NonNull VideoAdLoaderRepository videoAdLoaderRepository,
                           @NonNull Map<String, AdPresenterCacheEntry<VideoAdPresenter>> adPresentersCache,
                           @NonNull Map<String, Listener> listenersCache) {
        this.logger = Objects.requireNonNull(logger);
        this.videoAdRepositoryKeyShaper = Objects.requireNonNull(videoAdRepositoryKeyShaper);
        this.adPresentersCache = Objects.requireNonNull(adPresentersCache);
        this.listenersCache = Objects.requireNonNull(listenersCache);
        this.videoAdLoaderRepository = Objects.requireNonNull(videoAdLoaderRepository);

        videoAdLoaderRepository.setOnLoadSuccessListener(VideoRepository.this::onAdLoadSuccess);
        videoAdLoaderRepository.setOnLoadErrorListener(VideoRepository.this::onAdLoadError);
    }

    final synchronized void onAdLoadSuccess(@NonNull AdRequest adRequest, @NonNull VideoAdPresenter adPresenter) {
        final String key = videoAdRepositoryKeyShaper.shapeKey(adRequest);

        VideoRepositoryAdPresenterListener presenterListener = new VideoRepositoryAdPresenterListener(adPresenter) {
            @Override
            public void onReadyToBeRemovedFromCache(@NonNull VideoAdPresenter adPresenter) {
                // Detaching first stops repeat callbacks; the identity check in
                // removeAdPresenterFromCache keeps a newer presenter for the same ids in place.
                adPresenter.removeListener(this);
                removeAdPresenterFromCache(adPresenter);
            }
        };
        adPresentersCache.put(key, new AdPresenterCacheEntry<>(adPresenter, presenterListener));
        adPresenter.addListener(presenterListener);

        // Removing the listener makes notification one-shot; a missing listener only logs, and the
        // presenter stays cached for later loadAd or getVideoAdPresenter calls.
        Listener listener = listenersCache.remove(key);
        if (listener == null) {
            logger.error(LogDomain.AD, "No listener to notify about Ad load success for: %s", adRequest);
        } else {
            listener.onAdLoadSuccess(adPresenter, adRequest);
        }
    }

    final synchronized void onAdLoadError(@NonNull AdRequest adRequest, @NonNull AdLoaderException error) {
        final String key = videoAdRepositoryKeyShaper.shapeKey(adRequest);
        Listener listener = listenersCache.remove(key);
        if (listener == null) {
            logger.error(LogDomain.AD, "No listener to notify about Ad load error: %s, for: %s", error, adRequest);
        } else {
            listener.onAdLoadError(error, adRequest);
        }
    }

    private synchronized void removeAdPresenterFromCache(@NonNull VideoAdPresenter videoAdPresenter) {
        final String key = videoAdRepositoryKeyShaper.shapeKey(videoAdPresenter.getPublisherId(), videoAdPresenter.getAdSpaceId());
        // Removes the entry under that key only while it still holds this presenter.
        AdPresenterCacheEntry<VideoAdPresenter> entry = adPresentersCache.get(key);
        if (entry != null && entry.getAdPresenter() == videoAdPresenter) {
            adPresentersCache.remove(key);
        }
    }

    public synchronized void loadAd(@NonNull AdRequest adRequest, @NonNull Listener listener) {
        Objects.requireNonNull(adRequest);
        Objects.requireNonNull(listener);

        final String key = videoAdRepositoryKeyShaper.shapeKey(adRequest);
        AdPresenterCacheEntry<VideoAdPresenter> entry = adPresentersCache.get(key);
        // An invalid cached presenter is not removed here; it is overwritten when the new load
        // succeeds.
        if (entry != null && entry.getAdPresenter().isValid()) {
            // The listener is called synchronously on the caller's thread, still inside this lock,
            // and nothing is added to listenersCache.
            listener.onAdLoadSuccess(entry.getAdPresenter(), adRequest);
            return;
        }

        // The listener is stored before loading starts so that a result delivered during
        // videoAdLoaderRepository.loadAd finds it.
        listenersCache.put(key, listener);
        videoAdLoaderRepository.loadAd(adRequest);
    }

    @Nullable
    public synchronized VideoAdPresenter getVideoAdPresenter(@NonNull String publisherId, @NonNull String adSpaceId) {
        Objects.requireNonNull(publisherId);
        Objects.requireNonNull(adSpaceId);

        final String key = videoAdRepositoryKeyShaper.shapeKey(publisherId, adSpaceId);
        AdPresenterCacheEntry<VideoAdPresenter> entry = adPresentersCache.get(key);
        // Unlike loadAd, this lookup does not check isValid.
        return (entry == null) ? null : entry.getAdPresenter();
    }

    public interface Listener {

        void onAdLoadSuccess(@NonNull VideoAdPresenter videoAdPresenter, @NonNull AdRequest adRequest);

        void onAdLoadError(@NonNull AdLoaderException exception, @NonNull AdRequest adRequest);
    }
}
