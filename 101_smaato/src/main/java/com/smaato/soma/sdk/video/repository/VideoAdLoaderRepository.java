/*
 * Allows at most one ad load in flight per publisher/ad-space key and routes each loader's result
 * back to the request that started it. loadAd shapes a key from the request. If nothing is cached
 * under that key, it creates a loader, stores the loader with the request, and starts the load;
 * otherwise it only logs. The shared VideoRepositoryAdLoaderListener reports results per loader.
 * popAdLoaderRequestPair finds the matching pair by loader identity and removes it, and the stored
 * request is then passed to the success or error listener that the caller set.
 */
package com.smaato.soma.sdk.video.repository;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smaato.soma.sdk.core.ad.AdLoader;
import com.smaato.soma.sdk.core.ad.AdLoaderException;
import com.smaato.soma.sdk.core.ad.AdRequest;
import com.smaato.soma.sdk.core.log.LogDomain;
import com.smaato.soma.sdk.core.log.Logger;
import com.smaato.soma.sdk.core.util.Objects;
import com.smaato.soma.sdk.video.util.NonNullPair;

import java.util.HashMap;
import java.util.Map;

public class VideoAdLoaderRepository {

    @NonNull
    private final VideoRepositoryAdLoaderListener repositoryAdLoaderListener;
    @NonNull
    private final VideoAdRepositoryKeyShaper videoAdRepositoryKeyShaper;
    /**
     * Maps a shaped key to the loader and request in flight for it. An entry lives from loadAd
     * until its loader reports success or error.
     */
    @NonNull
    private final HashMap<String, NonNullPair<AdLoader, AdRequest>> adLoaderRequestCache;
    @NonNull
    private final Logger logger;
    @NonNull
    private final AdLoaderFactory adLoaderFactory;
    @Nullable
    private OnLoadSuccessListener onLoadSuccessListener;
    @Nullable
    private OnLoadErrorListener onLoadErrorListener;

    public VideoAdLoaderRepository(
            @NonNull Logger logger,
            @NonNull VideoRepositoryAdLoaderListener repositoryAdLoaderListener,
            @NonNull VideoAdRepositoryKeyShaper videoAdRepositoryKeyShaper,
            @NonNull AdLoaderFactory adLoaderFactory,
            @NonNull HashMap<String, NonNullPair<AdLoader, AdRequest>> adLoaderCache
    ) {
        this.logger = Objects.requireNonNull(logger);
        this.repositoryAdLoaderListener = Objects.requireNonNull(repositoryAdLoaderListener);
        this.videoAdRepositoryKeyShaper = Objects.requireNonNull(videoAdRepositoryKeyShaper);
        this.adLoaderRequestCache = Objects.requireNonNull(adLoaderCache);
        this.adLoaderFactory = Objects.requireNonNull(adLoaderFactory);

        // Wired here so that every loader given this listener in loadAd reports back through
        // onAdLoadSuccess and onAdLoadError.
        repositoryAdLoaderListener.setOnLoadSuccessListener(this::onAdLoadSuccess);
        repositoryAdLoaderListener.setOnLoadErrorListener(this::onAdLoadError);
    }

    void setOnLoadSuccessListener(@Nullable OnLoadSuccessListener onLoadSuccessListener) {
        this.onLoadSuccessListener = onLoadSuccessListener;
    }

    void setOnLoadErrorListener(@Nullable OnLoadErrorListener onLoadErrorListener) {
        this.onLoadErrorListener = onLoadErrorListener;
    }

    private void onAdLoadSuccess(@NonNull AdLoader adLoader,
                                 @NonNull VideoAdPresenter adPresenter) {
        final NonNullPair<AdLoader, AdRequest> adLoaderRequestPair = popAdLoaderRequestPair(adLoader);
        // A null pair means this loader's result was already handled or never cached, so no
        // success listener is called.
        if (adLoaderRequestPair != null) {
            final AdRequest adRequest = adLoaderRequestPair.second;
            // The cache entry has already been removed by this point, whatever the listener field
            // holds.
            Objects.onNotNull(onLoadSuccessListener, onLoadSuccessListener -> onLoadSuccessListener.onLoadSuccess(adRequest, adPresenter));
        }
    }

    private void onAdLoadError(@NonNull AdLoader adLoader, @NonNull AdLoaderException error) {
        // Looks the loader up exactly as on success, so a failure also frees the key for a new
        // loadAd.
        final NonNullPair<AdLoader, AdRequest> adLoaderRequestPair = popAdLoaderRequestPair(adLoader);
        if (adLoaderRequestPair != null) {
            final AdRequest adRequest = adLoaderRequestPair.second;
            Objects.onNotNull(onLoadErrorListener, onLoadErrorListener -> onLoadErrorListener.onLoadError(adRequest, error));
        }
    }

    /**
     * The callback carries only the loader, not a key, so this scans the map and compares loaders
     * by reference (==). It is synchronized with loadAd so the map cannot change while it is
     * iterated.
     */
    @Nullable
    private synchronized NonNullPair<AdLoader, AdRequest> popAdLoaderRequestPair(@NonNull AdLoader adLoader) {
        for (Map.Entry<String, NonNullPair<AdLoader, AdRequest>> entry : adLoaderRequestCache.entrySet()) {
            NonNullPair<AdLoader, AdRequest> adLoaderRequestPair = entry.getValue();
            if (adLoaderRequestPair != null) {
                if (adLoaderRequestPair.first == adLoader) {
                    // Removing during the entry-set loop works only because the method returns
                    // straight after. Continuing the HashMap iteration would throw
                    // ConcurrentModificationException.
                    adLoaderRequestCache.remove(entry.getKey());
                    return adLoaderRequestPair;
                }
            }
        }

        logger.error(LogDomain.AD, "Error: Unable to find cached [AdLoader - AdRequest] pair");
        return null;
    }


    /**
     * Example: two calls whose requests share publisher and ad-space IDs shape to the same key.
     * The first creates and caches a loader. The second finds that entry and only logs, so both
     * callers wait on the single load.
     */
    public synchronized void loadAd(@NonNull AdRequest adRequest) {
        final String shapedKey = videoAdRepositoryKeyShaper.shapeKey(adRequest);
        final NonNullPair<AdLoader, AdRequest> adLoaderRequest = adLoaderRequestCache.get(shapedKey);
        if (adLoaderRequest == null) {
            final AdLoader adLoader = adLoaderFactory.getAdLoader();
            // The pair is cached before setListener and requestAd, so a result reported while
            // requestAd is running can still find its pair.
            adLoaderRequestCache.put(shapedKey, new NonNullPair<>(adLoader, adRequest));
            adLoader.setListener(repositoryAdLoaderListener);
            adLoader.requestAd(adRequest);
        } else {
            final String publisherId = adRequest.getAdSettings().getPublisherId();
            final String adSpaceId = adRequest.getAdSettings().getAdSpaceId();

            logger.debug(LogDomain.AD, "Loading is already in progress for Video with Publisher ID: %s and AdSpace ID: %s.", publisherId, adSpaceId);
        }

    }

    /**
     * Set by VideoRepository, which receives the original request together with the loaded
     * presenter.
     */
    @FunctionalInterface
    interface OnLoadSuccessListener {
        void onLoadSuccess(@NonNull AdRequest adRequest,
                           @NonNull VideoAdPresenter videoAdPresenter);
    }

    @FunctionalInterface
    interface OnLoadErrorListener {
        void onLoadError(@NonNull AdRequest adRequest,
                         @NonNull AdLoaderException adLoaderException);
    }
}
