package com.smaato.sdk.rewarded;

import android.content.Context;
import android.util.Log;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smaato.sdk.core.AndroidsInjector;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.ad.AdLoader;
import com.smaato.sdk.core.ad.AdLoaderException;
import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.ad.AdRequest;
import com.smaato.sdk.core.ad.AdSettings;
import com.smaato.sdk.core.ad.RewardedAdPresenter;
import com.smaato.sdk.core.ad.UserInfoProvider;
import com.smaato.sdk.core.repository.AdRepository;
import com.smaato.sdk.core.repository.AdTypeStrategy;
import com.smaato.sdk.core.util.Threads;
import com.smaato.sdk.core.util.UIUtils;
import com.smaato.sdk.core.util.diinjection.Inject;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads rewarded ads: full-screen video ads that reward the user who watches them to the end.
 *
 * @see RewardedInterstitialAd
 */
public final class RewardedInterstitial {

    private static final String LOG_TAG = RewardedInterstitial.class.getSimpleName();

    @Nullable
    @Inject
    private static volatile AdRepository adRepository;
    @Nullable
    @Inject
    private static volatile UserInfoProvider userInfoProvider;
    @Nullable
    @Inject
    private static volatile Context context;

    /**
     * The mediation values sent with the following requests.
     */
    private static final Map<String, String> mediationParameters = new HashMap<>();

    private RewardedInterstitial() {
    }

    /**
     * Loads a rewarded ad of the ad space for the publisher id given to {@link SmaatoSdk#init}.
     * The listener hears {@link EventListener#onAdLoaded} or {@link EventListener#onAdFailedToLoad}
     * on the main thread, and later what happens to the shown ad.
     *
     * @param adSpaceId     the ad space, as declared in the publisher's account
     * @param eventListener told of the load and, later, of the ad's display
     */
    public static void loadAd(@NonNull String adSpaceId, @NonNull EventListener eventListener) {
        // again on each load: a new SmaatoSdk.init builds new instances
        AndroidsInjector.injectStatic(RewardedInterstitial.class);
        final String publisherId = SmaatoSdk.getPublisherId();
        final AdRepository repository = adRepository;
        final UserInfoProvider infoProvider = userInfoProvider;
        final Context appContext = context;
        if (!SmaatoSdk.isSmaatoSdkInitialised() || repository == null || infoProvider == null || appContext == null) {
            Log.e(LOG_TAG, "SmaatoSdk is not initialized. SmaatoSdk.init() should be called before ad request");
            fail(eventListener, RewardedError.INVALID_REQUEST, adSpaceId);
            return;
        }
        final AdRequest adRequest;
        try {
            final Map<String, String> parameters;
            synchronized (mediationParameters) {
                parameters = new HashMap<>(mediationParameters);
            }
            // RewardedModuleInterface answers INTERSTITIAL with a rewarded video
            adRequest = new AdRequest.Builder()
                    .setAdSettings(new AdSettings.Builder()
                            .setPublisherId(publisherId)
                            .setAdSpaceId(adSpaceId)
                            .setAdFormat(AdFormat.INTERSTITIAL)
                            .setWidth(UIUtils.getDisplayWidthInDp())
                            .setHeight(UIUtils.getDisplayHeightInDp())
                            .setMediationParameters(parameters)
                            .build())
                    .setUserInfo(infoProvider.buildUserInfo())
                    .build();
        } catch (IllegalStateException e) {
            Log.e(LOG_TAG, e.getMessage());
            fail(eventListener, RewardedError.INVALID_REQUEST, adSpaceId);
            return;
        }
        repository.loadAd(new RewardedAdTypeStrategy(publisherId, adSpaceId), adRequest, new AdRepository.Listener() {
            @Override
            public void onAdLoadSuccess(@NonNull AdTypeStrategy adTypeStrategy, @NonNull AdPresenter adPresenter) {
                if (adPresenter instanceof RewardedAdPresenter) {
                    Threads.runOnUi(() -> eventListener.onAdLoaded(
                            new RewardedInterstitialAd(appContext, (RewardedAdPresenter) adPresenter, eventListener)));
                } else {
                    fail(eventListener, RewardedError.INTERNAL_ERROR, adSpaceId);
                }
            }

            @Override
            public void onAdLoadError(@NonNull AdTypeStrategy adTypeStrategy, @NonNull AdLoaderException exception) {
                fail(eventListener, map(exception.getErrorType()), adSpaceId);
            }
        });
    }

    private static void fail(@NonNull EventListener eventListener, @NonNull RewardedError error, @Nullable String adSpaceId) {
        Threads.runOnUi(() -> eventListener.onAdFailedToLoad(new RewardedRequestError(error, adSpaceId)));
    }

    @NonNull
    private static RewardedError map(@NonNull AdLoader.Error error) {
        switch (error) {
            case NO_AD:
                return RewardedError.NO_AD_AVAILABLE;
            case BAD_REQUEST:
                return RewardedError.INVALID_REQUEST;
            case NETWORK:
            case NO_CONNECTION:
                return RewardedError.NETWORK_ERROR;
            case TTL_EXPIRED:
            case CREATIVE_RESOURCE_EXPIRED:
                return RewardedError.CREATIVE_RESOURCE_EXPIRED;
            case CACHE_LIMIT_REACHED:
                return RewardedError.CACHE_LIMIT_REACHED;
            default:
                return RewardedError.INTERNAL_ERROR;
        }
    }

    /**
     * Marks the following requests as made through a mediation network.
     */
    public static void setMediation(boolean mediation) {
        setMediationParameter("mediation", mediation ? "1" : null);
    }

    /**
     * The name of the mediation network (adapter) that makes the following requests.
     */
    public static void setMediationNetworkName(@Nullable String mediationNetworkName) {
        setMediationParameter("mediationname", mediationNetworkName);
    }

    /**
     * The SDK version of the mediation network that makes the following requests.
     */
    public static void setMediationNetworkSDKVersion(@Nullable String mediationNetworkSDKVersion) {
        setMediationParameter("mediationversion", mediationNetworkSDKVersion);
    }

    /**
     * The version of the mediation adapter that makes the following requests.
     */
    public static void setMediationAdapterVersion(@Nullable String mediationAdapterVersion) {
        setMediationParameter("mediationadapterversion", mediationAdapterVersion);
    }

    private static void setMediationParameter(@NonNull String name, @Nullable String value) {
        synchronized (mediationParameters) {
            if (value == null) {
                mediationParameters.remove(name);
            } else {
                mediationParameters.put(name, value);
            }
        }
    }
}
