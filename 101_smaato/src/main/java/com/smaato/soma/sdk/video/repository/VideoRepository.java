/*
 * Caches loaded video presenters by publisher/ad-space key and hands them to callers. loadAd
 * returns a valid cached presenter at once. Otherwise it stores the caller's listener under the
 * key and asks VideoAdLoaderRepository to load. The success and error callbacks, wired in the
 * constructor, cache the presenter and notify and remove the stored listener. An eviction listener
 * attached to each cached presenter removes it from the cache once the presenter reports start,
 * close, completion, expiry, view, click or error.
 */
package com.smaato.soma.sdk.video.repository;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smaato.soma.sdk.core.ad.AdLoaderException;
import com.smaato.soma.sdk.core.ad.AdRequest;
import com.smaato.soma.sdk.core.log.LogDomain;
import com.smaato.soma.sdk.core.log.Logger;
import com.smaato.soma.sdk.core.util.Objects;

import java.util.HashMap;

/**
 * Cache for VideoAdPresenter
 */
public class VideoRepository {

    @NonNull
    private final HashMap<String, VideoAdPresenter> adPresentersCache;
    /**
     * Holds one pending listener per key. A later loadAd for the same key replaces the earlier
     * listener, which then never hears the result.
     */
    @NonNull
    private final HashMap<String, Listener> listenersCache;
    @NonNull
    private final Logger logger;
    @NonNull
    private final VideoAdRepositoryKeyShaper videoAdRepositoryKeyShaper;
    @NonNull
    private final VideoAdLoaderRepository videoAdLoaderRepository;

    public VideoRepository(
            @NonNull Logger logger,
            @NonNull VideoAdRepositoryKeyShaper videoAdRepositoryKeyShaper,
            @NonNull VideoAdLoaderRepository videoAdLoaderRepository,
            @NonNull HashMap<String, VideoAdPresenter> adPresentersCache,
            @NonNull HashMap<String, Listener> listenersCache
    ) {
        this.logger = Objects.requireNonNull(logger);
        this.videoAdRepositoryKeyShaper = Objects.requireNonNull(videoAdRepositoryKeyShaper);
        this.adPresentersCache = Objects.requireNonNull(adPresentersCache);
        this.listenersCache = Objects.requireNonNull(listenersCache);
        this.videoAdLoaderRepository = Objects.requireNonNull(videoAdLoaderRepository);

        videoAdLoaderRepository.setOnLoadSuccessListener(this::onAdLoadSuccess);
        videoAdLoaderRepository.setOnLoadErrorListener(this::onAdLoadError);
    }

    private synchronized void onAdLoadSuccess(@NonNull AdRequest adRequest, @NonNull VideoAdPresenter videoAdPresenter) {
        final String shapedKey = videoAdRepositoryKeyShaper.shapeKey(adRequest);
        // The presenter is cached before the caller is notified, so getVideoAdPresenter already
        // finds it during the callback.
        adPresentersCache.put(shapedKey, videoAdPresenter);

        // The eviction listener first unregisters itself, then drops the presenter's key from the
        // cache.
        videoAdPresenter.addListener(new VideoRepositoryAdPresenterListener(videoAdPresenter) {
            @Override
            public void onReadyToBeRemovedFromCache(@NonNull VideoAdPresenter videoAdPresenter) {
                videoAdPresenter.removeListener(this);
                removeAdPresenterFromCache(videoAdPresenter);
            }
        });

        // remove rather than get, so each stored listener is notified at most once.
        final Listener listenerToNotify = listenersCache.remove(shapedKey);
        if (listenerToNotify == null) {
            logger.error(LogDomain.AD, "No listener to notify about Ad load success for: %s", adRequest);
        } else {
            listenerToNotify.onAdLoadSuccess(videoAdPresenter, adRequest);
        }
    }

    private synchronized void onAdLoadError(@NonNull AdRequest adRequest, @NonNull AdLoaderException error) {
        final String shapedKey = videoAdRepositoryKeyShaper.shapeKey(adRequest);
        final Listener listenerToNotify = listenersCache.remove(shapedKey);

        if (listenerToNotify == null) {
            logger.error(LogDomain.AD, "No listener to notify about Ad load error: %s, for: %s", error, adRequest);
        } else {
            listenerToNotify.onAdLoadError(error, adRequest);
        }
    }

    private synchronized void removeAdPresenterFromCache(@NonNull VideoAdPresenter videoAdPresenter) {
        // There is no request here, so the key is rebuilt from the presenter's own IDs.
        final String shapedKey = videoAdRepositoryKeyShaper.shapeKey(videoAdPresenter.getPublisherId(), videoAdPresenter.getAdSpaceId());
        adPresentersCache.remove(shapedKey);
    }

    public synchronized void loadAd(@NonNull AdRequest adRequest, @NonNull Listener listener) {
        Objects.requireNonNull(adRequest);
        Objects.requireNonNull(listener);

        final String shapedKey = videoAdRepositoryKeyShaper.shapeKey(adRequest);
        VideoAdPresenter presenterInCache = adPresentersCache.get(shapedKey);

        // An invalid cached presenter is not removed here. It stays until a new load for the key
        // succeeds and overwrites it.
        boolean presenterIsValid = presenterInCache != null && presenterInCache.isValid();
        if (presenterIsValid) {
            listener.onAdLoadSuccess(presenterInCache, adRequest);
        } else {
            listenersCache.put(shapedKey, listener);
            videoAdLoaderRepository.loadAd(adRequest);
        }
    }

    /**
     * Returns null when nothing is cached for the key. Unlike loadAd, it does not check isValid.
     */
    @Nullable
    public synchronized VideoAdPresenter getVideoAdPresenter(@NonNull String publisherId, @NonNull String adSpaceId) {
        Objects.requireNonNull(publisherId);
        Objects.requireNonNull(adSpaceId);
        final String shapedKey = videoAdRepositoryKeyShaper.shapeKey(publisherId, adSpaceId);
        return adPresentersCache.get(shapedKey);
    }


    public interface Listener {
        void onAdLoadSuccess(@NonNull VideoAdPresenter videoAdPresenter, @NonNull AdRequest adRequest);

        void onAdLoadError(@NonNull AdLoaderException adLoaderException, @NonNull AdRequest adRequest);
    }
}
