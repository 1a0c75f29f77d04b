package com.smaato.sdk.nativead;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.AndroidsInjector;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.ad.AdLoaderException;
import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.ad.AdRequest;
import com.smaato.sdk.core.ad.AdSettings;
import com.smaato.sdk.core.ad.UserInfoProvider;
import com.smaato.sdk.core.lifecycle.LifecycleAdapter;
import com.smaato.sdk.core.repository.AdRepository;
import com.smaato.sdk.core.repository.AdTypeStrategy;
import com.smaato.sdk.core.util.Threads;
import com.smaato.sdk.core.util.diinjection.Inject;

/**
 * A native ad: its assets are shown by the app in views of its own, through the
 * {@link NativeAdRenderer} that {@link Listener#onAdLoaded} gives.
 */
public final class NativeAd {

    private static final String LOG_TAG = NativeAd.class.getSimpleName();

    @Nullable
    @Inject
    private static volatile AdRepository adRepository;
    @Nullable
    @Inject
    private static volatile UserInfoProvider userInfoProvider;

    private NativeAd() {
    }

    /**
     * Told of a native ad's load and, later, of what happens to it; on the main thread.
     */
    public interface Listener {
        void onAdLoaded(@NonNull NativeAd nativeAd, @NonNull NativeAdRenderer renderer);

        void onAdFailedToLoad(@NonNull NativeAd nativeAd, @NonNull NativeAdError error);

        void onAdImpressed(@NonNull NativeAd nativeAd);

        void onAdClicked(@NonNull NativeAd nativeAd);

        /**
         * The ad was not shown within its time to live; it can no longer be shown.
         */
        void onTtlExpired(@NonNull NativeAd nativeAd);
    }

    /**
     * Loads a native ad of the request's ad space for the publisher id given to
     * {@link SmaatoSdk#init}.
     *
     * @param lifecycle the lifecycle of the ad's owner: its destruction releases the ad
     * @param request   the ad space, and whether to load the image drawables
     * @param listener  told of the load and, later, of the ad's impression, clicks and expiry
     */
    public static void loadAd(@NonNull LifecycleAdapter lifecycle, @NonNull NativeAdRequest request,
                              @NonNull Listener listener) {
        final NativeAd nativeAd = new NativeAd();
        // again on each load: a new SmaatoSdk.init builds new instances
        AndroidsInjector.injectStatic(NativeAd.class);
        final AdRepository repository = adRepository;
        final UserInfoProvider infoProvider = userInfoProvider;
        if (!SmaatoSdk.isSmaatoSdkInitialised() || repository == null || infoProvider == null) {
            Log.e(LOG_TAG, "SmaatoSdk is not initialized. SmaatoSdk.init() should be called before ad request");
            fail(nativeAd, listener, NativeAdError.INVALID_REQUEST);
            return;
        }
        final String publisherId = SmaatoSdk.getPublisherId();
        final AdRequest adRequest;
        try {
            adRequest = new AdRequest.Builder()
                    .setAdSettings(new AdSettings.Builder()
                            .setPublisherId(publisherId)
                            .setAdSpaceId(request.adSpaceId)
                            .setAdFormat(AdFormat.NATIVE)
                            .setMediationParameters(request.mediationParameters)
                            .build())
                    .setUserInfo(infoProvider.buildUserInfo())
                    .build();
        } catch (IllegalStateException e) {
            Log.e(LOG_TAG, e.getMessage());
            fail(nativeAd, listener, NativeAdError.INVALID_REQUEST);
            return;
        }
        repository.loadAd(new AdTypeStrategy() {
            @NonNull
            @Override
            public String getUniqueKeyForType() {
                return publisherId + "_" + request.adSpaceId;
            }

            @NonNull
            @Override
            public Class<? extends AdPresenter> getAdPresenterClass() {
                return NativeAdPresenter.class;
            }
        }, adRequest, new AdRepository.Listener() {
            @Override
            public void onAdLoadSuccess(@NonNull AdTypeStrategy adTypeStrategy, @NonNull AdPresenter adPresenter) {
                if (!(adPresenter instanceof NativeAdPresenter)) {
                    fail(nativeAd, listener, NativeAdError.INTERNAL_ERROR);
                    return;
                }
                final NativeAdPresenter presenter = (NativeAdPresenter) adPresenter;
                lifecycle.addObserver((owner, state) -> {
                    if (state == LifecycleAdapter.State.DESTROYED) {
                        presenter.destroy();
                    }
                });
                final Runnable loaded = () -> Threads.runOnUi(() -> {
                    if (presenter.isValid()) {
                        presenter.setListener(nativeAd, listener);
                        listener.onAdLoaded(nativeAd, presenter);
                    } else {
                        listener.onAdFailedToLoad(nativeAd, NativeAdError.INTERNAL_ERROR);
                    }
                });
                if (request.shouldReturnUrlsForImageAssets) {
                    loaded.run();
                } else {
                    presenter.loadImages(loaded);
                }
            }

            @Override
            public void onAdLoadError(@NonNull AdTypeStrategy adTypeStrategy, @NonNull AdLoaderException exception) {
                switch (exception.getErrorType()) {
                    case NO_AD:
                        fail(nativeAd, listener, NativeAdError.NO_AD_AVAILABLE);
                        break;
                    case BAD_REQUEST:
                        fail(nativeAd, listener, NativeAdError.INVALID_REQUEST);
                        break;
                    case NETWORK:
                    case NO_CONNECTION:
                        fail(nativeAd, listener, NativeAdError.NETWORK_ERROR);
                        break;
                    default:
                        fail(nativeAd, listener, NativeAdError.INTERNAL_ERROR);
                }
            }
        });
    }

    private static void fail(@NonNull NativeAd nativeAd, @NonNull Listener listener, @NonNull NativeAdError error) {
        Threads.runOnUi(() -> listener.onAdFailedToLoad(nativeAd, error));
    }
}
