/*
 * Connects AppLovin MAX mediation calls to the Smaato SDK for banner, interstitial and rewarded
 * ads. Each load method first checks that the Smaato SDK is initialised for the publisher id in
 * the response's custom parameters, initialising it if needed, and then starts a Smaato load with
 * the third-party placement id. Inner listener classes turn Smaato callbacks into MAX listener
 * calls; for interstitial and rewarded ads they also store the loaded ad in the outer fields. The
 * show methods depend on those fields being filled by an earlier load callback, and onDestroy
 * clears them. Smaato error enums are mapped to MAX error codes, and the Smaato ordinal and name
 * are kept as the third-party code and message.
 */
package com.smaato.sdk.adapters.applovin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.adapters.MediationAdapterBase;
import com.applovin.sdk.AppLovinSdk;
import com.smaato.sdk.banner.ad.AutoReloadInterval;
import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.banner.widget.BannerError;
import com.smaato.sdk.banner.widget.BannerView;
import com.smaato.sdk.core.Config;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.log.LogLevel;
import com.smaato.sdk.interstitial.EventListener;
import com.smaato.sdk.interstitial.Interstitial;
import com.smaato.sdk.interstitial.InterstitialAd;
import com.smaato.sdk.interstitial.InterstitialError;
import com.smaato.sdk.interstitial.InterstitialRequestError;
import com.smaato.sdk.rewarded.RewardedError;
import com.smaato.sdk.rewarded.RewardedInterstitial;
import com.smaato.sdk.rewarded.RewardedInterstitialAd;
import com.smaato.sdk.rewarded.RewardedRequestError;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Smaato Applovin mediation adapter.
 */
public class SmaatoApplovinMediationAdapter extends MediationAdapterBase implements MaxAdViewAdapter, MaxInterstitialAdapter, MaxRewardedAdapter {

    // Ad Objects
    private BannerView bannerView;
    /**
     * Set only by InterstitialAdEventListener.onAdLoaded, so calling showInterstitialAd before a
     * successful load reports AD_NOT_READY.
     */
    private InterstitialAd interstitialAd;
    /**
     * Set only by RewardedInterstitialEventListener.onAdLoaded; showRewardedAd needs it to be
     * non-null and available for presentation.
     */
    private RewardedInterstitialAd rewardedAd;
    // Ad Listeners
    private InterstitialAdEventListener interstitialAdEventListener;
    /**
     * Each load replaces both listener fields with a fresh instance, which keeps a reference to
     * the current listener while the Smaato load is in flight; onDestroy sets them to null.
     */
    private RewardedInterstitialEventListener rewardedInterstitialEventListener;

    @SuppressWarnings("unused")
    public SmaatoApplovinMediationAdapter(final AppLovinSdk appLovinSdk) {
        // Only passes the SDK instance to MediationAdapterBase; all ad state is created later by
        // the load methods.
        super(appLovinSdk);
    }

    /**
     * All adapter logging goes through this method at info level under one tag, and subclasses may
     * override it.
     */
    protected void log(final String message) {
        Log.i("SmaatoCustomAdapter", message);
    }

    @Override
    public void initialize(final MaxAdapterInitializationParameters maxAdapterInitializationParameters, final Activity activity, final OnCompletionListener onCompletionListener) {
        initialiseSdk(maxAdapterInitializationParameters, activity);
        // The publisher id is read back from SmaatoSdk rather than from the parameters, so the log
        // shows what the SDK holds after the init attempt.
        log("Initialising Smaato SDK with publisher Id: " + SmaatoSdk.getPublisherId());

        // These two calls run even when initialiseSdk returned early, because they set SDK-wide
        // flags directly on SmaatoSdk.
        updateAgeRestrictedUser(maxAdapterInitializationParameters);
        updateLocationCollectionEnabled(maxAdapterInitializationParameters);

        // A null completion listener is tolerated; in that case initialisation simply has no
        // completion report.
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(InitializationStatus.DOES_NOT_APPLY, null);
        }
    }

    @Override
    public String getSdkVersion() {
        // Returns a fixed string; it is not read from the Smaato SDK at runtime.
        return "23.2.2";
    }

    @Override
    public String getAdapterVersion() {
        // Built from the AppLovin SDK version with ".0" appended; for example, a VERSION of 12.1.0
        // gives 12.1.0.0. The same value is sent to Smaato as the mediation adapter version on
        // every load.
        return AppLovinSdk.VERSION + ".0";
    }

    @Override
    public void onDestroy() {
        // Only the banner view is torn down explicitly; the interstitial and rewarded ads are just
        // dereferenced below.
        if (bannerView != null) {
            // The listener is detached before destroy, so no banner event fired during or after
            // teardown reaches the old MAX listener.
            bannerView.setEventListener(null);
            bannerView.destroy();
            bannerView = null;
        }

        interstitialAdEventListener = null;
        rewardedInterstitialEventListener = null;
        interstitialAd = null;
        rewardedAd = null;
    }

    @Override
    public void loadAdViewAd(final MaxAdapterResponseParameters maxAdapterResponseParameters, final MaxAdFormat maxAdFormat, final Activity activity, final MaxAdViewAdapterListener maxAdViewAdapterListener) {
        log("Loading Banner ad waterfall");
        // If either argument is null, the failure is only logged and MAX gets no callback for this
        // load.
        if (maxAdViewAdapterListener != null && maxAdapterResponseParameters != null) {
            // When this is true, the SDK is first initialised from this response's custom
            // parameters; if it is still not initialised after that, the load fails. A publisher-id
            // mismatch therefore re-initialises with the id the response asks for.
            if (isNotInitialised(maxAdapterResponseParameters)) {
                log("Adapter integration error. Smaato SDK is not yet initialised");
                initialiseSdk(maxAdapterResponseParameters, activity);
            }
            if (isNotInitialised(maxAdapterResponseParameters)) {
                maxAdViewAdapterListener.onAdViewAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
            } else {
                // The placement id comes from MAX's third-party placement id field. If it is null
                // or empty, the load fails with INVALID_CONFIGURATION before any view is created.
                final String placementId = maxAdapterResponseParameters.getThirdPartyAdPlacementId();
                if (placementId != null && !placementId.isEmpty()) {
                    // Every load builds a new view on the application context and overwrites the
                    // field; onAdLoaded later passes this field to MAX.
                    bannerView = new BannerView(getApplicationContext());
                    // disable auto-reload
                    bannerView.setAutoReloadInterval(AutoReloadInterval.DISABLED);
                    // set event listener
                    final BannerViewListener bannerViewListener = new BannerViewListener(maxAdViewAdapterListener);
                    // The same listener object also supplies toAdSize for the loadAd call below,
                    // turning the MAX format into a Smaato size.
                    bannerView.setEventListener(bannerViewListener);

                    log("Loading Banner ad with Adspace: " + placementId + " and Pub Id: " + SmaatoSdk.getPublisherId());
                    // mediation info
                    bannerView.setMediationAdapterVersion(getAdapterVersion());
                    bannerView.setMediationNetworkSDKVersion(AppLovinSdk.VERSION);
                    // The network name sent to Smaato is this class's simple name,
                    // "SmaatoApplovinMediationAdapter".
                    bannerView.setMediationNetworkName(SmaatoApplovinMediationAdapter.class.getSimpleName());
                    // Start loading the ad
                    bannerView.loadAd(placementId, bannerViewListener.toAdSize(maxAdFormat));
                } else {
                    final String errorMessage = "Could not find the required param placementId in MaxAdapterResponseParameters. Required params needs to be specified in Placement ID field of " +
                            "Ad unit ID custom adapter settings. Please check and update settings in your Applovin publisher dashboard.";
                    log(errorMessage);
                    maxAdViewAdapterListener.onAdViewAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
                }
            }
        } else {
            log("Adapter error. Null parameters");
        }
    }

    @Override
    public void loadInterstitialAd(final MaxAdapterResponseParameters maxAdapterResponseParameters, final Activity activity, final MaxInterstitialAdapterListener maxInterstitialAdapterListener) {
        log("Loading interstitial ad");
        // If either argument is null, the failure is only logged and MAX gets no callback.
        if (maxInterstitialAdapterListener != null && maxAdapterResponseParameters != null) {
            if (isNotInitialised(maxAdapterResponseParameters)) {
                log("Adapter integration error. Smaato SDK is not yet initialised");
                initialiseSdk(maxAdapterResponseParameters, activity);
            }
            if (isNotInitialised(maxAdapterResponseParameters)) {
                maxInterstitialAdapterListener.onInterstitialAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
            } else {
                // A null or empty placement id fails with INVALID_CONFIGURATION without starting a
                // Smaato request.
                final String placementId = maxAdapterResponseParameters.getThirdPartyAdPlacementId();
                if (placementId != null && !placementId.isEmpty()) {
                    // set event listener
                    interstitialAdEventListener = new InterstitialAdEventListener(maxInterstitialAdapterListener);
                    // mediation info
                    Interstitial.setMediationAdapterVersion(getAdapterVersion());
                    // These mediation setters are static on Interstitial, so they apply to the
                    // interstitial class as a whole, not just to this request.
                    Interstitial.setMediationNetworkSDKVersion(AppLovinSdk.VERSION);
                    Interstitial.setMediationNetworkName(SmaatoApplovinMediationAdapter.class.getSimpleName());
                    // Start loading the ad
                    Interstitial.loadAd(placementId, interstitialAdEventListener);
                } else {
                    final String errorMessage = "Could not find the required param placementId in MaxAdapterResponseParameters. Required params needs to be specified in Placement ID field of " +
                            "Ad unit ID custom adapter settings. Please check and update settings in your Applovin publisher dashboard.";
                    log(errorMessage);
                    maxInterstitialAdapterListener.onInterstitialAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
                }
            }
        } else {
            log("Adapter error. Null parameters");
        }
    }

    @Override
    public void showInterstitialAd(final MaxAdapterResponseParameters maxAdapterResponseParameters, final Activity activity, final MaxInterstitialAdapterListener maxInterstitialAdapterListener) {
        log("Showing interstitial ad...");
        // isAvailableForPresentation guards against an ad that was loaded but can no longer be
        // shown; such an ad gets the same AD_NOT_READY as a missing ad.
        if (interstitialAd != null && interstitialAd.isAvailableForPresentation()) {
            interstitialAd.showAd(activity);
        } else {
            log("Interstitial not ready.");
            // If the MAX listener is null, the not-ready case is only logged.
            if (maxInterstitialAdapterListener != null)
                maxInterstitialAdapterListener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_NOT_READY);
        }
    }

    @Override
    public void loadRewardedAd(final MaxAdapterResponseParameters maxAdapterResponseParameters, final Activity activity, final MaxRewardedAdapterListener maxRewardedAdapterListener) {
        log("Loading rewarded ad");
        // If either argument is null, the failure is only logged and MAX gets no callback.
        if (maxRewardedAdapterListener != null && maxAdapterResponseParameters != null) {
            if (isNotInitialised(maxAdapterResponseParameters)) {
                log("Adapter integration error. Smaato SDK is not yet initialised");
                initialiseSdk(maxAdapterResponseParameters, activity);
            }
            if (isNotInitialised(maxAdapterResponseParameters)) {
                maxRewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
            } else {
                final String placementId = maxAdapterResponseParameters.getThirdPartyAdPlacementId();
                if (placementId != null && !placementId.isEmpty()) {
                    // set event listener
                    rewardedInterstitialEventListener = new RewardedInterstitialEventListener(maxRewardedAdapterListener);
                    // mediation info
                    RewardedInterstitial.setMediationAdapterVersion(getAdapterVersion());
                    // These setters are static on RewardedInterstitial, so they affect every
                    // rewarded request, not just this one.
                    RewardedInterstitial.setMediationNetworkSDKVersion(AppLovinSdk.VERSION);
                    RewardedInterstitial.setMediationNetworkName(SmaatoApplovinMediationAdapter.class.getSimpleName());
                    // Start loading the ad
                    RewardedInterstitial.loadAd(placementId, rewardedInterstitialEventListener);
                } else {
                    final String errorMessage = "Could not find the required param placementId in MaxAdapterResponseParameters. Required params needs to be specified in Placement ID field of " +
                            "Ad unit ID custom adapter settings. Please check and update settings in your Applovin publisher dashboard.";
                    log(errorMessage);
                    maxRewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
                }
            }
        } else {
            log("Adapter error. Null parameters");
        }
    }

    @Override
    public void showRewardedAd(final MaxAdapterResponseParameters maxAdapterResponseParameters, final Activity activity, final MaxRewardedAdapterListener maxRewardedAdapterListener) {
        log("Showing Rewarded ad.");
        if (rewardedAd != null && rewardedAd.isAvailableForPresentation()) {
            rewardedAd.showAd();
        } else {
            log("Rewarded Ad not ready.");
            if (maxRewardedAdapterListener != null)
                maxRewardedAdapterListener.onRewardedAdDisplayFailed(MaxAdapterError.AD_NOT_READY);
        }
    }

    // Helpers
    private Context resolveApplicationContext(final Activity activity) {
        // Prefers the activity's Application and otherwise falls back to the context from
        // MediationAdapterBase. Both initialiseSdk overloads give up unless the result is an
        // Application instance.
        return activity != null ? activity.getApplication() : getApplicationContext();
    }

    /**
     * Forwards events from one BannerView to the MAX listener of the load that created it, and
     * holds the size and error mapping helpers.
     */
    private class BannerViewListener implements BannerView.EventListener {

        private final MaxAdViewAdapterListener listener;

        BannerViewListener(@NonNull final MaxAdViewAdapterListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAdLoaded(@NonNull final BannerView bannerView) {
            log("Banner Ad loaded");
            // We should bridge ad network creative id here if it exists
            if (TextUtils.isEmpty(bannerView.getCreativeId())) {
                // Hands MAX the adapter's bannerView field rather than the callback's parameter.
                listener.onAdViewAdLoaded(SmaatoApplovinMediationAdapter.this.bannerView);
            } else {
                // The bundle is sized for one entry because creative_id is the only key put into
                // it.
                final Bundle extraInfo = new Bundle(1);
                extraInfo.putString("creative_id", bannerView.getCreativeId());
                listener.onAdViewAdLoaded(SmaatoApplovinMediationAdapter.this.bannerView, extraInfo);
            }
        }

        @Override
        public void onAdFailedToLoad(@NonNull final BannerView bannerView, @NonNull final BannerError bannerError) {
            log("Banner Ad failed to load with error: " + bannerError);
            // The Smaato enum is converted by toMaxError below, so MAX sees its own code along
            // with the Smaato name.
            final MaxAdapterError error = toMaxError(bannerError);
            listener.onAdViewAdLoadFailed(error);
        }

        @Override
        public void onAdImpression(@NonNull final BannerView bannerView) {
            log("Banner Ad displayed");
            // Smaato's impression event is what the adapter reports to MAX as the banner being
            // displayed.
            listener.onAdViewAdDisplayed();
        }

        @Override
        public void onAdClicked(@NonNull final BannerView bannerView) {
            log("Banner Ad clicked");
            listener.onAdViewAdClicked();
        }

        @Override
        public void onAdTTLExpired(@NonNull final BannerView bannerView) {
            // Expiry is only logged; the MAX listener gets no callback for it.
            log("Banner Ad expired");
        }

        private BannerAdSize toAdSize(final MaxAdFormat adFormat) {
            // A null format would throw here, on getLabel, before any comparison runs.
            log("Loading Banner MaxAdFormat: " + adFormat.getLabel());
            // BANNER maps to 320x50, MREC to 300x250 and LEADER to 728x90. Any other format falls
            // through to 300x250.
            if (adFormat == MaxAdFormat.BANNER) {
                return BannerAdSize.XX_LARGE_320x50;
            } else if (adFormat == MaxAdFormat.MREC) {
                return BannerAdSize.MEDIUM_RECTANGLE_300x250;
            } else if (adFormat == MaxAdFormat.LEADER) {
                return BannerAdSize.LEADERBOARD_728x90;
            } else {
                return BannerAdSize.MEDIUM_RECTANGLE_300x250;
            }
        }

        private MaxAdapterError toMaxError(@NonNull final BannerError smaatoBannerError) {
            // Starts from UNSPECIFIED and overwrites it only for the constants handled in the
            // switch. Any other BannerError value keeps the UNSPECIFIED code and message.
            int adapterErrorCode = MaxAdapterError.UNSPECIFIED.getErrorCode();
            String adapterErrorMessage = MaxAdapterError.UNSPECIFIED.getErrorMessage();

            switch (smaatoBannerError) {
                case NO_AD_AVAILABLE:
                    adapterErrorCode = MaxAdapterError.NO_FILL.getErrorCode();
                    adapterErrorMessage = MaxAdapterError.NO_FILL.getErrorMessage();
                    break;
                // CACHE_LIMIT_REACHED has no statements of its own, so it falls through and shares
                // the INTERNAL_ERROR mapping.
                case CACHE_LIMIT_REACHED:
                case INTERNAL_ERROR:
                    adapterErrorCode = MaxAdapterError.INTERNAL_ERROR.getErrorCode();
                    adapterErrorMessage = MaxAdapterError.INTERNAL_ERROR.getErrorMessage();
                    break;

                case NETWORK_ERROR:
                    adapterErrorCode = MaxAdapterError.NO_CONNECTION.getErrorCode();
                    adapterErrorMessage = MaxAdapterError.NO_CONNECTION.getErrorMessage();
                    break;
                case INVALID_REQUEST:
                    adapterErrorCode = MaxAdapterError.INVALID_CONFIGURATION.getErrorCode();
                    adapterErrorMessage = MaxAdapterError.INVALID_CONFIGURATION.getErrorMessage();
                    break;
                case CREATIVE_RESOURCE_EXPIRED:
                    adapterErrorCode = MaxAdapterError.AD_EXPIRED.getErrorCode();
                    adapterErrorMessage = MaxAdapterError.AD_EXPIRED.getErrorMessage();
                    break;
                case AD_UNLOADED:
                    adapterErrorCode = MaxAdapterError.INVALID_LOAD_STATE.getErrorCode();
                    adapterErrorMessage = MaxAdapterError.INVALID_LOAD_STATE.getErrorMessage();
                    break;
            }
            // The Smaato ordinal and name become the third-party code and message. For example,
            // NO_AD_AVAILABLE yields NO_FILL's code and message with the third-party message
            // "NO_AD_AVAILABLE".
            return new MaxAdapterError(adapterErrorCode, adapterErrorMessage, smaatoBannerError.ordinal(), smaatoBannerError.name());
        }
    }

    /**
     * Translates Smaato interstitial events into calls on one MAX interstitial listener, and
     * stores the loaded ad in the outer interstitialAd field.
     */
    private class InterstitialAdEventListener implements EventListener {

        private final MaxInterstitialAdapterListener listener;

        InterstitialAdEventListener(@NonNull final MaxInterstitialAdapterListener maxInterstitialAdapterListener) {
            listener = maxInterstitialAdapterListener;
        }

        @Override
        public void onCompanionAdClicked(@NonNull final InterstitialAd interstitialAd) {
            // Companion events only delegate to the interface's default implementation; MAX is not
            // told about them.
            EventListener.super.onCompanionAdClicked(interstitialAd);
        }

        @Override
        public void onCompanionAdImpressed(@NonNull final InterstitialAd interstitialAd) {
            EventListener.super.onCompanionAdImpressed(interstitialAd);
        }

        @Override
        public void onAdLoaded(@NonNull final InterstitialAd loadedInterstitialAd) {
            log("Interstitial ad loaded");
            // The ad is stored before MAX is notified, so a show triggered from inside the loaded
            // callback already finds it.
            interstitialAd = loadedInterstitialAd;
            listener.onInterstitialAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(@NonNull final InterstitialRequestError interstitialRequestError) {
            // A request-level failure carries no ad object, only the ad space id and the error
            // enum.
            final String placementId = interstitialRequestError.getAdSpaceId();
            log("Interstitial failed to load for placement: " + placementId + " with error: " + interstitialRequestError.getInterstitialError());
            final MaxAdapterError adapterError = toMaxError(interstitialRequestError.getInterstitialError());
            listener.onInterstitialAdLoadFailed(adapterError);
        }

        @Override
        public void onAdError(@NonNull final InterstitialAd interstitialAd, @NonNull final InterstitialError interstitialError) {
            log("Interstitial failed to load with error: " + interstitialError);
            final MaxAdapterError adapterError = toMaxError(interstitialError);
            // An error on an ad that already exists is reported to MAX as a display failure, not
            // as a load failure.
            listener.onInterstitialAdDisplayFailed(adapterError);
        }

        @Override
        public void onAdOpened(@NonNull final InterstitialAd interstitialAd) {
            // Opening is only logged; the displayed event for MAX comes from onAdImpression.
            log("Interstitial onAdOpened");
        }

        @Override
        public void onAdClosed(@NonNull final InterstitialAd interstitialAd) {
            log("Interstitial hidden");
            // Smaato's close event is reported as the MAX hidden event.
            listener.onInterstitialAdHidden();
        }

        @Override
        public void onAdClicked(@NonNull final InterstitialAd interstitialAd) {
            log("Interstitial clicked");
            listener.onInterstitialAdClicked();
        }

        @Override
        public void onAdImpression(@NonNull final InterstitialAd interstitialAd) {
            log("Interstitial did track impression");
            listener.onInterstitialAdDisplayed();
        }

        @Override
        public void onAdTTLExpired(@NonNull final InterstitialAd interstitialAd) {
            // Expiry is only logged; interstitialAd keeps the expired ad, and
            // isAvailableForPresentation is what blocks a later show.
            log("Interstitial expired");
        }

        private MaxAdapterError toMaxError(@NonNull final InterstitialError smaatoInterstitialError) {
            // Same mapping as the banner version: unmatched InterstitialError values stay
            // UNSPECIFIED, and CACHE_LIMIT_REACHED falls through to INTERNAL_ERROR.
            int adapterErrorCode = MaxAdapterError.UNSPECIFIED.getErrorCode();
            String adapterErrorMessage = MaxAdapterError.UNSPECIFIED.getErrorMessage();

            switch (smaatoInterstitialError) {
                case NO_AD_AVAILABLE:
                    adapterErrorCode = MaxAdapterError.NO_FILL.getErrorCode();
                    adapterErrorMessage = MaxAdapterError.NO_FILL.getErrorMessage();
                    break;
                case CACHE_LIMIT_REACHED:
                case INTERNAL_ERROR:
                    adapterErrorCode = MaxAdapterError.INTERNAL_ERROR.getErrorCode();
                    adapterErrorMessage = MaxAdapterError.INTERNAL_ERROR.getErrorMessage();
                    break;

                case NETWORK_ERROR:
                    adapterErrorCode = MaxAdapterError.NO_CONNECTION.getErrorCode();
                    adapterErrorMessage = MaxAdapterError.NO_CONNECTION.getErrorMessage();
                    break;
                case INVALID_REQUEST:
                    adapterErrorCode = MaxAdapterError.INVALID_CONFIGURATION.getErrorCode();
                    adapterErrorMessage = MaxAdapterError.INVALID_CONFIGURATION.getErrorMessage();
                    break;
                case CREATIVE_RESOURCE_EXPIRED:
                    adapterErrorCode = MaxAdapterError.AD_EXPIRED.getErrorCode();
                    adapterErrorMessage = MaxAdapterError.AD_EXPIRED.getErrorMessage();
                    break;
                case AD_UNLOADED:
                    adapterErrorCode = MaxAdapterError.INVALID_LOAD_STATE.getErrorCode();
                    adapterErrorMessage = MaxAdapterError.INVALID_LOAD_STATE.getErrorMessage();
                    break;
            }
            // The ordinal and name of the Smaato error are kept as the third-party code and
            // message.
            return new MaxAdapterError(adapterErrorCode, adapterErrorMessage, smaatoInterstitialError.ordinal(), smaatoInterstitialError.name());
        }
    }

    /**
     * The listener type is fully qualified because the imported EventListener is the interstitial
     * one.
     */
    private class RewardedInterstitialEventListener implements com.smaato.sdk.rewarded.EventListener {

        private final MaxRewardedAdapterListener listener;

        RewardedInterstitialEventListener(@NonNull final MaxRewardedAdapterListener maxRewardedAdapterListener) {
            this.listener = maxRewardedAdapterListener;
        }


        @Override
        public void onAdLoaded(@NonNull final RewardedInterstitialAd rewardedInterstitialAd) {
            log("Rewarded ad loaded");
            // The ad is stored before MAX is notified, so showRewardedAd works even when it is
            // called from inside onRewardedAdLoaded.
            rewardedAd = rewardedInterstitialAd;
            listener.onRewardedAdLoaded();
        }

        @Override
        public void onCompanionAdImpressed(@NonNull final RewardedInterstitialAd rewardedInterstitialAd) {
            // Companion events only delegate to the interface's default implementation; MAX is not
            // told about them.
            com.smaato.sdk.rewarded.EventListener.super.onCompanionAdImpressed(rewardedInterstitialAd);
        }

        @Override
        public void onCompanionAdClicked(@NonNull final RewardedInterstitialAd rewardedInterstitialAd) {
            com.smaato.sdk.rewarded.EventListener.super.onCompanionAdClicked(rewardedInterstitialAd);
        }

        @Override
        public void onAdFailedToLoad(@NonNull final RewardedRequestError rewardedRequestError) {
            final String placementId = rewardedRequestError.getAdSpaceId();
            log("Rewarded ad failed to load for placement: " + placementId + "...with error: " + rewardedRequestError.getRewardedError());
            // A load failure is mapped through toMaxError, which gives the MAX code and keeps the
            // Smaato name.
            listener.onRewardedAdLoadFailed(toMaxError(rewardedRequestError.getRewardedError()));
        }

        @Override
        public void onAdError(@NonNull final RewardedInterstitialAd rewardedInterstitialAd, @NonNull final RewardedError rewardedError) {
            // Display errors bypass toMaxError. They always carry this fixed code and message,
            // with the Smaato ordinal and name as the third-party details.
            final MaxAdapterError adapterError = new MaxAdapterError(-4205, "Ad Display Failed", rewardedError.ordinal(), rewardedError.name());
            listener.onRewardedAdDisplayFailed(adapterError);
        }

        @Override
        public void onAdClosed(@NonNull final RewardedInterstitialAd rewardedInterstitialAd) {
            log("Rewarded ad hidden");
            // Smaato's close event is reported as the MAX hidden event.
            listener.onRewardedAdHidden();
        }

        @Override
        public void onAdClicked(@NonNull final RewardedInterstitialAd rewardedInterstitialAd) {
            log("Rewarded ad clicked");
            listener.onRewardedAdClicked();
        }

        @Override
        public void onAdStarted(@NonNull final RewardedInterstitialAd rewardedInterstitialAd) {
            log("Rewarded ad displayed");
            // Smaato's start event is what the adapter reports to MAX as displayed; there is no
            // separate impression handler here.
            listener.onRewardedAdDisplayed();
        }

        @Override
        public void onAdReward(@NonNull final RewardedInterstitialAd rewardedInterstitialAd) {
            log("Rewarded ad reward granted");
            // The reward comes from the base class's getReward, not from the Smaato ad object
            // passed to this callback.
            final MaxReward reward = getReward();
            log("Rewarded user with reward: " + reward);
            listener.onUserRewarded(reward);
        }

        @Override
        public void onAdTTLExpired(@NonNull final RewardedInterstitialAd rewardedInterstitialAd) {
            // Expiry is only logged; rewardedAd keeps the expired ad, and
            // isAvailableForPresentation is what blocks a later show.
            log("Rewarded Ad expired");
        }

        private MaxAdapterError toMaxError(final RewardedError smaatoRewardedError) {
            // The switch has no AD_UNLOADED case, so that value and any other unmatched one keep
            // UNSPECIFIED. Because the parameter has no null guard, a null argument throws at the
            // switch.
            int adapterErrorCode = MaxAdapterError.UNSPECIFIED.getErrorCode();
            String adapterErrorMessage = MaxAdapterError.UNSPECIFIED.getErrorMessage();

            switch (smaatoRewardedError) {
                case NO_AD_AVAILABLE:
                    adapterErrorCode = MaxAdapterError.NO_FILL.getErrorCode();
                    adapterErrorMessage = MaxAdapterError.NO_FILL.getErrorMessage();
                    break;
                case CACHE_LIMIT_REACHED:
                case INTERNAL_ERROR:
                    adapterErrorCode = MaxAdapterError.INTERNAL_ERROR.getErrorCode();
                    adapterErrorMessage = MaxAdapterError.INTERNAL_ERROR.getErrorMessage();
                    break;

                case NETWORK_ERROR:
                    adapterErrorCode = MaxAdapterError.NO_CONNECTION.getErrorCode();
                    adapterErrorMessage = MaxAdapterError.NO_CONNECTION.getErrorMessage();
                    break;
                case INVALID_REQUEST:
                    adapterErrorCode = MaxAdapterError.INVALID_CONFIGURATION.getErrorCode();
                    adapterErrorMessage = MaxAdapterError.INVALID_CONFIGURATION.getErrorMessage();
                    break;
                case CREATIVE_RESOURCE_EXPIRED:
                    adapterErrorCode = MaxAdapterError.AD_EXPIRED.getErrorCode();
                    adapterErrorMessage = MaxAdapterError.AD_EXPIRED.getErrorMessage();
                    break;
            }
            return new MaxAdapterError(adapterErrorCode, adapterErrorMessage, smaatoRewardedError.ordinal(), smaatoRewardedError.name());
        }

    }

    // SDK Initialisation
    private void initialiseSdk(final MaxAdapterResponseParameters maxAdapterResponseParameters, final Activity activity) {
        // This overload, used by the load paths, reads publisher_v2 from the response's custom
        // parameters. Unlike the initialisation-parameter overload, it does not set logging or
        // https-only. When the id is missing, it returns without initialising, and the caller's
        // second isNotInitialised check then reports NOT_INITIALIZED.
        if (maxAdapterResponseParameters == null) {
            log("SmaatoSDK cannot initialize: null parameters");
            return;
        }

        // SmaatoSdk.init needs an Application, so a context that is not an Application ends
        // initialisation here.
        final Context appContext = resolveApplicationContext(activity);
        if (!(appContext instanceof Application)) {
            log("SmaatoSDK cannot initialize: no Application context available");
            return;
        }
        final Application application = (Application) appContext;
        // get publisher Id from custom parameters
        final Bundle customParameters = maxAdapterResponseParameters.getCustomParameters();
        // getString is given a null default, so an absent key and an absent bundle both lead to
        // null and no init.
        final String publisherId = customParameters != null ? customParameters.getString("publisher_v2", null) : null;
        log("SmaatoSDK app id found as: " + publisherId);

        // A testing request gets DEBUG logs and a normal one gets ERROR only.
        final Config config = Config.builder()
                // LOG LEVEL
                .setLogLevel(maxAdapterResponseParameters.isTesting() ? LogLevel.DEBUG : LogLevel.ERROR)
                .build();

        // init SDK
        if (isValidPublisherId(publisherId)) {
            // If the SDK is already running with another publisher id, this call is what switches
            // it to the id the response asks for.
            SmaatoSdk.init(application, config, publisherId);
        }
    }

    private void initialiseSdk(final MaxAdapterInitializationParameters maxAdapterInitializationParameters, final Activity activity) {
        // This overload is used only by initialize and reads publisher_v2 from the server
        // parameters. Unlike the response variant, it also configures logging and https-only from
        // those parameters.
        if (maxAdapterInitializationParameters == null) {
            log("SmaatoSDK cannot initialize: null parameters");
            return;
        }

        final Context appContext = resolveApplicationContext(activity);
        if (!(appContext instanceof Application)) {
            log("SmaatoSDK cannot initialize: no Application context available");
            return;
        }
        final Application application = (Application) appContext;
        // get publisher Id from server parameters
        final Bundle serverParameters = maxAdapterInitializationParameters.getServerParameters();
        final String publisherId = serverParameters != null ? serverParameters.getString("publisher_v2", null) : null;
        log("SmaatoSDK app id found as: " + publisherId);

        // When the server parameters are absent, https-only is false, and Bundle.getBoolean also
        // returns false for a missing https_only key.
        final Config config = Config.builder()
                // LOG LEVEL
                .setLogLevel(maxAdapterInitializationParameters.isTesting() ? LogLevel.DEBUG : LogLevel.ERROR)
                // Logging
                .enableLogging(maxAdapterInitializationParameters.isTesting())
                // HTTPS only
                .setHttpsOnly(serverParameters != null && serverParameters.getBoolean("https_only"))
                .build();

        // init SDK
        if (isValidPublisherId(publisherId)) {
            log("SmaatoSDK init with " + publisherId);
            // Initialisation is skipped without any callback if the id is null or empty; later
            // loads try again from their own custom parameters.
            SmaatoSdk.init(application, config, publisherId);
        }
    }

    /**
     * Returns true when the SDK is not ready for this response. If the custom parameters name a
     * target id, the SDK must be initialised with a non-empty id that matches it, ignoring case.
     * For example, a target "ABC" with the SDK on "abc" counts as initialised, while the SDK on
     * "xyz" does not, so the caller re-initialises.
     */
    private boolean isNotInitialised(final MaxAdapterResponseParameters maxAdapterResponseParameters) {
        String targetPublisherId = null;
        // A null, missing or empty custom bundle, or an empty publisher_v2 value, means there is
        // no target id, and control drops to the general check below.
        if (maxAdapterResponseParameters != null && maxAdapterResponseParameters.getCustomParameters() != null && !maxAdapterResponseParameters.getCustomParameters().isEmpty()) {
            targetPublisherId = maxAdapterResponseParameters.getCustomParameters().getString("publisher_v2", null);
            if (!TextUtils.isEmpty(targetPublisherId)) {
                return !SmaatoSdk.isSmaatoSdkInitialised()
                        || TextUtils.isEmpty(SmaatoSdk.getPublisherId())
                        || !targetPublisherId.equalsIgnoreCase(SmaatoSdk.getPublisherId());
            }
        }
        // Without a target id, not initialised if the SDK isn't initialised or has no publisher id
        return !SmaatoSdk.isSmaatoSdkInitialised()
                || SmaatoSdk.getPublisherId() == null
                || SmaatoSdk.getPublisherId() != null && SmaatoSdk.getPublisherId().isEmpty();
    }

    /**
     * COPPA is changed only when MAX supplies a non-null value; a null value leaves the SDK's
     * previous setting in place.
     */
    private void updateAgeRestrictedUser(final MaxAdapterParameters maxAdapterParameters) {
        if (null != maxAdapterParameters) {
            final Boolean isAgeRestrictedUser = maxAdapterParameters.isAgeRestrictedUser();
            if (null != isAgeRestrictedUser) {
                SmaatoSdk.setCoppa(isAgeRestrictedUser);
            }
        }
    }

    /**
     * GPS use changes only when the local extras hold a Boolean under
     * is_location_collection_enabled. An absent key or a value of another type leaves the setting
     * as it was.
     */
    private void updateLocationCollectionEnabled(final MaxAdapterParameters maxAdapterParameters) {
        if (null != maxAdapterParameters) {
            final Map<String, Object> localExtraParameters = maxAdapterParameters.getLocalExtraParameters();
            final Object isLocationCollectionEnabledObj = localExtraParameters.get("is_location_collection_enabled");
            if (isLocationCollectionEnabledObj instanceof Boolean) {
                log("Setting location collection enabled: " + isLocationCollectionEnabledObj);
                final Boolean isLocationCollectionEnabled = (Boolean) isLocationCollectionEnabledObj;
                SmaatoSdk.setGPSEnabled(isLocationCollectionEnabled);
            }
        }
    }

    private final Pattern pattern = Pattern.compile("-?\\d+(\\.\\d+)?");

    /**
     * Accepts any non-null, non-empty string, so even a single space passes and is sent to
     * SmaatoSdk.init.
     */
    private boolean isValidPublisherId(final String publisherId) {
        return  publisherId != null && !publisherId.isEmpty();
    }
}
