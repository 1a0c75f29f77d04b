/*
 * Starts video ad loads through AdLoaders and routes their results back as AdRequest callbacks.
 * loadAd shapes a key from the request's publisher and ad space ids and, if no load for that key
 * is in flight, creates a loader, records the loader with its request and fires the request. Every
 * loader shares one VideoRepositoryAdLoaderListener, which calls back into onAdLoadSuccess or
 * onAdLoadError; these find the pending request by loader identity, drop it from the map and pass
 * it with the result to whichever listener was set.
 */
package com.smaato.sdk.video.repository;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smaato.sdk.core.ad.AdLoader;
import com.smaato.sdk.core.ad.AdLoaderException;
import com.smaato.sdk.core.ad.AdRequest;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.video.util.NonNullPair;

import java.util.HashMap;
import java.util.Map;

public class VideoAdLoaderRepository {

    @NonNull
    private final Logger logger;
    @NonNull
    private final AdLoaderFactory adLoaderFactory;
    @NonNull
    private final VideoRepositoryAdLoaderListener repositoryAdLoaderListener;
    @NonNull
    private final VideoAdRepositoryKeyShaper videoAdRepositoryKeyShaper;
    /**
     * Pending loads keyed by shaped id; an entry lives from loadAd until its loader reports
     * success or error, so a present key means a load is in flight.
     */
    @NonNull
    private final HashMap<String, NonNullPair<AdLoader, AdRequest>> adLoaderRequestCache;
    @Nullable
    private OnLoadSuccessListener onLoadSuccessListener;
    @Nullable
    private OnLoadErrorListener onLoadErrorListener;

    public VideoAdLoaderRepository(@NonNull Logger logger,
                                   @NonNull VideoRepositoryAdLoaderListener repositoryAdLoaderListener,
                                   @NonNull VideoAdRepositoryKeyShaper videoAdRepositoryKeyShaper,
                                   @NonNull AdLoaderFactory adLoaderFactory,
                                   @NonNull HashMap<String, NonNullPair<AdLoader, AdRequest>> adLoaderCache) {
        this.logger = Objects.requireNonNull(logger);
        this.repositoryAdLoaderListener = Objects.requireNonNull(repositoryAdLoaderListener);
        this.videoAdRepositoryKeyShaper = Objects.requireNonNull(videoAdRepositoryKeyShaper);
        this.adLoaderRequestCache = Objects.requireNonNull(adLoaderCache);
        this.adLoaderFactory = Objects.requireNonNull(adLoaderFactory);

        // Every loader gets this same listener, so its callbacks carry the loader and must be
        // matched back to a request here.
        repositoryAdLoaderListener.setOnLoadSuccessListener(VideoAdLoaderRepository.this::onAdLoadSuccess);
        repositoryAdLoaderListener.setOnLoadErrorListener(VideoAdLoaderRepository.this::onAdLoadError);
    }

    void setOnLoadSuccessListener(@Nullable OnLoadSuccessListener onLoadSuccessListener) {
        this.onLoadSuccessListener = onLoadSuccessListener;
    }

    void setOnLoadErrorListener(@Nullable OnLoadErrorListener onLoadErrorListener) {
        this.onLoadErrorListener = onLoadErrorListener;
    }

    final void onAdLoadSuccess(@NonNull AdLoader adLoader, @NonNull VideoAdPresenter adPresenter) {
        // When no pending pair matches, the result is dropped and no listener is told.
        NonNullPair<AdLoader, AdRequest> adLoaderRequestPair = popAdLoaderRequestPair(adLoader);
        if (adLoaderRequestPair!= null) {
            AdRequest adRequest = adLoaderRequestPair.second;
            Objects.onNotNull(onLoadSuccessListener, listener -> listener.onLoadSuccess(adRequest, adPresenter));
        }
    }

    final void onAdLoadError(@NonNull AdLoader adLoader, @NonNull AdLoaderException error) {
        NonNullPair<AdLoader, AdRequest> adLoaderRequestPair = popAdLoaderRequestPair(adLoader);
        if (adLoaderRequestPair!= null) {
            AdRequest adRequest = adLoaderRequestPair.second;
            Objects.onNotNull(onLoadErrorListener, listener -> listener.onLoadError(adRequest, error));
        }
    }

    @Nullable
    private synchronized NonNullPair<AdLoader, AdRequest> popAdLoaderRequestPair(@NonNull AdLoader adLoader) {
        // Linear scan comparing loader references, so cost grows with the number of loads in
        // flight; returning right after remove keeps the iterator from being used on the changed
        // map.
        for (Map.Entry<String, NonNullPair<AdLoader, AdRequest>> key : adLoaderRequestCache.entrySet()) {
            NonNullPair<AdLoader, AdRequest> adLoaderRequestPair = key.getValue();
            if (adLoaderRequestPair != null &&
                adLoaderRequestPair.first == adLoader) {
                adLoaderRequestCache.remove(key.getKey());
                return adLoaderRequestPair;
            }
        }
        logger.error(LogDomain.AD, "Error: Unable to find cached [AdLoader - AdRequest] pair");
        return null;
    }

    public synchronized void loadAd(@NonNull AdRequest adRequest) {
        final String key = videoAdRepositoryKeyShaper.shapeKey(adRequest);

        // A second request for the same ids while one is pending is not sent; for example, two
        // loadAd calls for publisher and ad space ids "1" and "2" make one loader, and its result
        // is reported with the first AdRequest.
        if (adLoaderRequestCache.get(key) == null) {
            AdLoader adLoader = adLoaderFactory.getAdLoader();
            // The pair is stored before requestAd so a callback arriving from within requestAd can
            // already find it.
            adLoaderRequestCache.put(key, new NonNullPair<>(adLoader, adRequest));
            adLoader.setListener(repositoryAdLoaderListener);
            adLoader.requestAd(adRequest);
        } else {
            String publisherId = adRequest.getAdSettings().getPublisherId();
            String adSpaceId = adRequest.getAdSettings().getAdSpaceId();
            logger.debug(LogDomain.AD, "Loading is already in progress for Video with Publisher ID: %s and AdSpace ID: %s.", publisherId, adSpaceId);
        }
    }

    @FunctionalInterface
    interface OnLoadSuccessListener {
        void onLoadSuccess(@NonNull AdRequest adRequest, @NonNull VideoAdPresenter videoAdPresenter);
    }

    @FunctionalInterface
    interface OnLoadErrorListener {
        void onLoadError(@NonNull AdRequest adRequest, @NonNull AdLoaderException exception);
    }
}
