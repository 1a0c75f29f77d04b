package com.smaato.sdk.interstitial;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.AndroidsInjector;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.ad.AdLoader;
import com.smaato.sdk.core.ad.AdLoaderException;
import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.ad.AdRequest;
import com.smaato.sdk.core.ad.AdSettings;
import com.smaato.sdk.core.ad.InterstitialAdPresenter;
import com.smaato.sdk.core.ad.UserInfoProvider;
import com.smaato.sdk.core.repository.AdRepository;
import com.smaato.sdk.core.repository.AdTypeStrategy;
import com.smaato.sdk.core.util.Threads;
import com.smaato.sdk.core.util.UIUtils;
import com.smaato.sdk.core.util.diinjection.Inject;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads interstitial ads: full-screen ads of any format that the SDK's modules can show.
 *
 * @see InterstitialAd
 */
public final class Interstitial {

    private static final String LOG_TAG = Interstitial.class.getSimpleName();

    @Nullable
    @Inject
    private static volatile AdRepository adRepository;
    @Nullable
    @Inject
    private static volatile UserInfoProvider userInfoProvider;

    @Nullable
    private static volatile String mediationNetworkName;
    @Nullable
    private static volatile String mediationNetworkSDKVersion;
    @Nullable
    private static volatile String mediationAdapterVersion;
    private static volatile boolean mediation;

    private Interstitial() {
    }

    /**
     * Loads an interstitial ad of the ad space for the publisher id given to
     * {@link SmaatoSdk#init}. The listener hears {@link EventListener#onAdLoaded} or
     * {@link EventListener#onAdFailedToLoad} on the main thread.
     *
     * @param adSpaceId     the ad space, as declared in the publisher's account
     * @param eventListener told of the load and, later, of the ad's display
     */
    public static void loadAd(@NonNull String adSpaceId, @NonNull EventListener eventListener) {
        loadAd(SmaatoSdk.getPublisherId(), adSpaceId, eventListener);
    }

    /**
     * Loads an interstitial ad of the ad space for the given publisher id, as
     * {@link #loadAd(String, EventListener)} does.
     */
    public static void loadAd(@Nullable String publisherId, @NonNull String adSpaceId,
                              @NonNull EventListener eventListener) {
        // again on each load: a new SmaatoSdk.init builds new instances
        AndroidsInjector.injectStatic(Interstitial.class);
        final AdRepository repository = adRepository;
        final UserInfoProvider infoProvider = userInfoProvider;
        if (!SmaatoSdk.isSmaatoSdkInitialised() || repository == null || infoProvider == null) {
            Log.e(LOG_TAG, "SmaatoSdk is not initialized. SmaatoSdk.init() should be called before ad request");
            fail(eventListener, InterstitialError.INVALID_REQUEST, publisherId, adSpaceId);
            return;
        }
        final AdRequest adRequest;
        try {
            adRequest = new AdRequest.Builder()
                    .setAdSettings(new AdSettings.Builder()
                            .setPublisherId(publisherId)
                            .setAdSpaceId(adSpaceId)
                            .setAdFormat(AdFormat.INTERSTITIAL)
                            .setMediationParameters(mediationParameters())
                            .setWidth(UIUtils.getDisplayWidthInDp())
                            .setHeight(UIUtils.getDisplayHeightInDp())
                            .build())
                    .setUserInfo(infoProvider.buildUserInfo())
                    .build();
        } catch (IllegalStateException e) {
            Log.e(LOG_TAG, e.getMessage());
            fail(eventListener, InterstitialError.INVALID_REQUEST, publisherId, adSpaceId);
            return;
        }
        repository.loadAd(new InterstitialAdTypeStrategy(publisherId, adSpaceId), adRequest, new AdRepository.Listener() {
            @Override
            public void onAdLoadSuccess(@NonNull AdTypeStrategy adTypeStrategy, @NonNull AdPresenter adPresenter) {
                if (adPresenter instanceof InterstitialAdPresenter) {
                    Threads.runOnUi(() -> eventListener.onAdLoaded(
                            new InterstitialAd((InterstitialAdPresenter) adPresenter, eventListener)));
                } else {
                    fail(eventListener, InterstitialError.INTERNAL_ERROR, publisherId, adSpaceId);
                }
            }

            @Override
            public void onAdLoadError(@NonNull AdTypeStrategy adTypeStrategy, @NonNull AdLoaderException exception) {
                fail(eventListener, map(exception.getErrorType()), publisherId, adSpaceId);
            }
        });
    }

    private static void fail(@NonNull EventListener eventListener, @NonNull InterstitialError error,
                             @Nullable String publisherId, @Nullable String adSpaceId) {
        Threads.runOnUi(() -> eventListener.onAdFailedToLoad(new InterstitialRequestError(error, publisherId, adSpaceId)));
    }

    @NonNull
    private static InterstitialError map(@NonNull AdLoader.Error error) {
        switch (error) {
            case NO_AD:
                return InterstitialError.NO_AD_AVAILABLE;
            case BAD_REQUEST:
                return InterstitialError.INVALID_REQUEST;
            case NETWORK:
            case NO_CONNECTION:
                return InterstitialError.NETWORK_ERROR;
            case TTL_EXPIRED:
            case CREATIVE_RESOURCE_EXPIRED:
                return InterstitialError.CREATIVE_RESOURCE_EXPIRED;
            case CACHE_LIMIT_REACHED:
                return InterstitialError.CACHE_LIMIT_REACHED;
            default:
                return InterstitialError.INTERNAL_ERROR;
        }
    }

    /**
     * The query parameters naming the mediation that makes the following requests.
     */
    @NonNull
    private static Map<String, String> mediationParameters() {
        final Map<String, String> parameters = new HashMap<>();
        if (mediation) {
            parameters.put("mediation", "1");
        }
        putIfNotNull(parameters, "mediationname", mediationNetworkName);
        putIfNotNull(parameters, "mediationversion", mediationNetworkSDKVersion);
        putIfNotNull(parameters, "mediationadapterversion", mediationAdapterVersion);
        return parameters;
    }

    private static void putIfNotNull(@NonNull Map<String, String> parameters, @NonNull String name, @Nullable String value) {
        if (value != null) {
            parameters.put(name, value);
        }
    }

    /**
     * Marks the following requests as made through a mediation network.
     */
    public static void setMediation(boolean mediation) {
        Interstitial.mediation = mediation;
    }

    /**
     * The name of the mediation network (adapter) that makes the following requests.
     */
    public static void setMediationNetworkName(@Nullable String mediationNetworkName) {
        Interstitial.mediationNetworkName = mediationNetworkName;
    }

    /**
     * The SDK version of the mediation network that makes the following requests.
     */
    public static void setMediationNetworkSDKVersion(@Nullable String mediationNetworkSDKVersion) {
        Interstitial.mediationNetworkSDKVersion = mediationNetworkSDKVersion;
    }

    /**
     * The version of the mediation adapter that makes the following requests.
     */
    public static void setMediationAdapterVersion(@Nullable String mediationAdapterVersion) {
        Interstitial.mediationAdapterVersion = mediationAdapterVersion;
    }
}
