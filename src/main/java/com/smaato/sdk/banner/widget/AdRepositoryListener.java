/*
 * Turns ad repository load results into banner actions on the UI thread. Both callbacks post a
 * runnable through Threads.runOnUi that calls back into the static handlers below, which work on
 * the shared BannerController. A loaded banner presenter is stored on the controller, given a new
 * PresenterListener and passed to the view. An error is mapped to a BannerError, reported to the
 * view, then handed to the controller. Each view step runs only while the weakly held view still
 * exists.
 */
package com.smaato.sdk.banner.widget;

import android.support.annotation.NonNull;

import com.smaato.sdk.core.ad.AdLoader;
import com.smaato.sdk.core.ad.AdLoaderException;
import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.ad.BannerAdPresenter;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.repository.AdRepository;
import com.smaato.sdk.core.repository.AdTypeStrategy;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.Threads;

import java.lang.ref.WeakReference;

final class AdRepositoryListener implements AdRepository.Listener {

    BannerController controller;

    AdRepositoryListener(BannerController controller) {
        this.controller = controller;
    }

    @Override
    public final void onAdLoadSuccess(@NonNull AdTypeStrategy adTypeStrategy, @NonNull AdPresenter adPresenter) {
        // Presenters that are not a BannerAdPresenter are dropped with no callback and no error.
        if (adPresenter instanceof BannerAdPresenter) {
            final BannerAdPresenter bannerAdPresenter = (BannerAdPresenter) adPresenter;
            Threads.runOnUi(AdLoadedRunnable.create(this, bannerAdPresenter));
        }
    }

    @Override
    public final void onAdLoadError(@NonNull AdTypeStrategy adTypeStrategy, @NonNull AdLoaderException exception) {
        Threads.runOnUi(AdLoadErrorRunnable.create(this, exception));
    }

    static void handleAdLoadError(AdRepositoryListener listener, AdLoaderException exception) {
        AdLoader.Error errorType = exception.getErrorType();
        // Cancelled loads are only logged, so neither the view nor the controller's failure
        // handler is told about them.
        if (errorType == AdLoader.Error.CANCELLED) {
            listener.controller.logger.info(LogDomain.WIDGET, "Ignoring AdLoader adLoaderException: %s", exception);
            return;
        }
        // A null error type is caught here rather than by the switch below, which would throw on a
        // null enum.
        Objects.requireNonNull(errorType, "Parameter adLoaderError cannot be null for BannerErrorMapperUtil::map");
        // Map the loader error to the public banner error
        BannerError bannerError;
        // Several loader errors share one public value: NETWORK and NO_CONNECTION both give
        // NETWORK_ERROR, and any value not listed falls to INTERNAL_ERROR.
        switch (errorType) {
            case NO_AD:
                bannerError = BannerError.NO_AD_AVAILABLE;
                break;
            case BAD_REQUEST:
                bannerError = BannerError.INVALID_REQUEST;
                break;
            case PRESENTER_BUILDER_GENERIC:
            case INVALID_RESPONSE:
            case API:
            case CONFIGURATION_ERROR:
            case INTERNAL:
                bannerError = BannerError.INTERNAL_ERROR;
                break;
            case NETWORK:
            case NO_CONNECTION:
                bannerError = BannerError.NETWORK_ERROR;
                break;
            case TTL_EXPIRED:
            case CREATIVE_RESOURCE_EXPIRED:
                bannerError = BannerError.CREATIVE_RESOURCE_EXPIRED;
                break;
            case CACHE_LIMIT_REACHED:
                bannerError = BannerError.CACHE_LIMIT_REACHED;
                break;
            default:
                bannerError = BannerError.INTERNAL_ERROR;
                break;
        }
        // The view hears of the failure first, and the controller then gets the raw loader error
        // rather than the mapped one.
        Objects.onNotNull(listener.controller.bannerViewReference.get(), AdFailedNotifier.create(bannerError));
        BannerController.onAdLoadFailed(listener.controller, errorType);
    }

    static void notifyAdFailed(BannerError error, BannerView view) {
        view.onAdFailedToLoad(error);
    }

    static void handleAdLoaded(AdRepositoryListener listener, BannerAdPresenter presenter) {
        Objects.onNotNull(listener.controller.bannerViewReference.get(), BannerViewPreparer.create());
        // Held weakly, so the controller does not keep the presenter alive.
        listener.controller.presenterReference = new WeakReference<>(presenter);
        // A new PresenterListener is made for each loaded ad and attached before the view receives
        // the presenter.
        listener.controller.presenterListener = listener.controller.new PresenterListener();
        presenter.setListener(listener.controller.presenterListener);
        Objects.onNotNull(listener.controller.bannerViewReference.get(), AdLoadedNotifier.create(presenter));
    }

    static void showAd(BannerAdPresenter presenter, BannerView view) {
        view.onAdLoaded(presenter);
    }
}
