package com.smaato.sdk.core.repository;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.ad.AdLoader;
import com.smaato.sdk.core.ad.AdLoaderException;
import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.ad.AdRequest;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.fi.Supplier;

/**
 * Loads ads with a new {@link AdLoader} each, and keeps each loaded presenter in the presenter
 * cache under the strategy's key until it is shown or can no longer be used; a key whose cache is
 * full loads nothing and fails with {@link AdLoader.Error#CACHE_LIMIT_REACHED}.
 */
public class AdRepository {

    /**
     * Told of the end of a load, on any thread.
     */
    public interface Listener {
        void onAdLoadSuccess(@NonNull AdTypeStrategy adTypeStrategy, @NonNull AdPresenter adPresenter);

        void onAdLoadError(@NonNull AdTypeStrategy adTypeStrategy, @NonNull AdLoaderException exception);
    }

    @NonNull
    private final Logger logger;
    @NonNull
    private final AdPresenterCache adPresenterCache;
    @NonNull
    private final Supplier<AdLoader> adLoaderSupplier;

    public AdRepository(@NonNull Logger logger, @NonNull AdPresenterCache adPresenterCache,
                        @NonNull Supplier<AdLoader> adLoaderSupplier) {
        this.logger = Objects.requireNonNull(logger);
        this.adPresenterCache = Objects.requireNonNull(adPresenterCache);
        this.adLoaderSupplier = Objects.requireNonNull(adLoaderSupplier);
    }

    public void loadAd(@NonNull AdTypeStrategy adTypeStrategy, @NonNull AdRequest adRequest, @NonNull Listener listener) {
        final String key = adTypeStrategy.getUniqueKey();
        adPresenterCache.trim(key);
        if (adPresenterCache.remainingCapacity(key) <= 0) {
            listener.onAdLoadError(adTypeStrategy, new AdLoaderException(AdLoader.Error.CACHE_LIMIT_REACHED,
                    new Exception("The presenter cache of " + key + " is full")));
            return;
        }
        final AdLoader adLoader = adLoaderSupplier.get();
        adLoader.setListener(new AdLoader.Listener() {
            @Override
            public void onAdLoadSuccess(@NonNull AdLoader loader, @NonNull AdPresenter adPresenter) {
                if (!adPresenterCache.put(key, adPresenter)) {
                    logger.debug(LogDomain.AD, "Presenter cache of %s is full; the presenter is not kept", key);
                }
                listener.onAdLoadSuccess(adTypeStrategy, adPresenter);
            }

            @Override
            public void onAdLoadError(@NonNull AdLoader loader, @NonNull AdLoaderException exception) {
                listener.onAdLoadError(adTypeStrategy, exception);
            }
        });
        adLoader.requestAd(adTypeStrategy, adRequest);
    }
}
