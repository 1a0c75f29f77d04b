/*
 * Bridges AppLovin MAX mediation to the Smaato SDK for banner, interstitial and rewarded ads. MAX
 * calls initialize or a load method with its parameters; the adapter initialises the global
 * SmaatoSdk state from a numeric publisher id and, once that is in place, starts a Smaato load for
 * the placement id. Three inner listener classes turn Smaato callbacks into MAX listener calls and
 * map Smaato error enums to MaxAdapterError. Loaded interstitial and rewarded ads are kept in
 * fields by those listeners, so a show call only works after its load has reported success.
 * onDestroy drops every field.
 */
package com.smaato.sdk.adapters.applovin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import com.smaato.sdk.interstitial.Interstitial;
import com.smaato.sdk.interstitial.InterstitialAd;
import com.smaato.sdk.interstitial.InterstitialError;
import com.smaato.sdk.interstitial.InterstitialRequestError;
import com.smaato.sdk.rewarded.RewardedError;
import com.smaato.sdk.rewarded.RewardedInterstitial;
import com.smaato.sdk.rewarded.RewardedInterstitialAd;
import com.smaato.sdk.rewarded.RewardedRequestError;

import java.util.regex.Pattern;

public class SmaatoApplovinMediationAdapter extends MediationAdapterBase implements
        MaxAdViewAdapter,
        MaxInterstitialAdapter,
        MaxRewardedAdapter {

    /**
     * Accepts an optional minus sign, digits, and an optional fractional part: "1100" and "-1.5"
     * match, while "12a", "1." and "" do not.
     */
    private final Pattern pattern = Pattern.compile("-?\\d+(\\.\\d+)?");

    /**
     * Listener for the most recent interstitial load; each load replaces it and onDestroy clears
     * it.
     */
    @Nullable
    private InterstitialAdEventListener interstitialAdEventListener;
    @Nullable
    private RewardedInterstitialEventListener rewardedInterstitialEventListener;

    /**
     * Banner created by the latest loadAdViewAd call and returned to MAX from
     * BannerViewListener.onAdLoaded.
     */
    @Nullable
    private BannerView bannerView;
    /**
     * Set only by InterstitialAdEventListener.onAdLoaded and read by showInterstitialAd.
     */
    @Nullable
    private InterstitialAd interstitialAd;
    /**
     * Set only by RewardedInterstitialEventListener.onAdLoaded and read by showRewardedAd.
     */
    @Nullable
    private RewardedInterstitialAd rewardedAd;

    public SmaatoApplovinMediationAdapter(final AppLovinSdk appLovinSdk) {
        super(appLovinSdk);
    }

    /**
     * Uses the activity's Application when an activity is given and otherwise the adapter's
     * application context; both callers cast the result to Application.
     */
    private Context getContext(final Activity activity) {
        return activity != null ? activity.getApplication() : getApplicationContext();
    }

    /**
     * A null age-restricted flag leaves the SDK's COPPA setting as it was, and only an explicit
     * true or false changes it.
     */
    private void updateAgeRestrictedUser(final MaxAdapterParameters parameters) {
        if (parameters != null) {
            final Boolean isAgeRestrictedUser = parameters.isAgeRestrictedUser();
            if (isAgeRestrictedUser != null) {
                SmaatoSdk.setCoppa(isAgeRestrictedUser);
            }
        }
    }

    private void updateLocationCollectionEnabled(final MaxAdapterParameters parameters) {
        // The local extra is only read when the running AppLovin SDK version code is at or above
        // this threshold. Non-Boolean values are ignored, so the GPS setting is left unchanged.
        if (AppLovinSdk.VERSION_CODE >= 11000000) {
            if (parameters != null) {
                Object isLocationCollectionEnabled = parameters.getLocalExtraParameters().get("is_location_collection_enabled");
                if (isLocationCollectionEnabled instanceof Boolean) {
                    log("Setting location collection enabled: " + isLocationCollectionEnabled);
                    SmaatoSdk.setGPSEnabled((Boolean) isLocationCollectionEnabled);
                }
            }
        }
    }

    /**
     * Fallback initialisation used by the load methods when the SDK is not ready. It sets only the
     * log level, with DEBUG in test mode and ERROR otherwise, and reads both parameter bundles
     * without null checks.
     */
    private void initialiseSdk(final MaxAdapterResponseParameters responseParameters, final Activity activity) {
        final Application context = (Application) getContext(activity);
        final String appId = responseParameters.getServerParameters().getString("app_id", null);
        final String pubIdCustomParam = responseParameters.getCustomParameters().getString("sma_pub_id", null);

        log("SmaatoSDK app id found as: " + appId + "...");
        log("SmaatoSDK custom param pub id found as: " + pubIdCustomParam + "...");

        final Config defaultConfiguration = Config.builder().setLogLevel(responseParameters.isTesting() ?
                LogLevel.DEBUG :
                LogLevel.ERROR).build();
        // The custom sma_pub_id wins over the server app_id when it is numeric. For example, with
        // sma_pub_id "abc" and app_id "1100", init runs with "1100". If neither is numeric, init
        // is skipped and later loads keep reporting NOT_INITIALIZED.
        if (isValidPublisherId(pubIdCustomParam)) {
            SmaatoSdk.init(context, defaultConfiguration, pubIdCustomParam);
        } else if (isValidPublisherId(appId)) {
            SmaatoSdk.init(context, defaultConfiguration, appId);
        }
    }

    /**
     * Initialisation path used by initialize(). Beyond the log level, it turns logging on only in
     * test mode and takes HTTPS-only from the server "https_only" key, which Bundle.getBoolean
     * reads as false when the key is absent.
     */
    private void initialiseSdk(final MaxAdapterInitializationParameters parameters, final Activity activity) {
        // Without both an activity and parameters there is no context to initialise with.
        // initialize still goes on to the privacy updates and reports completion.
        if (activity == null || parameters == null) {
            log("SmaatoSDK cannot find app context, failed to initialise");
            return;
        }

        final String appId = parameters.getServerParameters() != null
                ? parameters.getServerParameters().getString("app_id", null)
                : null;

        final String pubIdCustomParam = parameters.getCustomParameters() != null
                ? parameters.getCustomParameters().getString("sma_pub_id", null)
                : null;

        log("SmaatoSDK app id found as: " + appId + "...");
        log("SmaatoSDK custom param pub id found as: " + pubIdCustomParam + "...");

        final Config defaultConfiguration = Config
                .builder()
                .setLogLevel(parameters.isTesting() ? LogLevel.DEBUG : LogLevel.ERROR)
                .enableLogging(parameters.isTesting())
                .setHttpsOnly(parameters.getServerParameters().getBoolean("https_only"))
                .build();

        final Application context = (Application) getContext(activity);

        // Uses the same precedence as the response-parameter overload: the custom publisher id
        // first, then the server app id.
        if (isValidPublisherId(pubIdCustomParam)) {
            log("SmaatoSDK init with " + pubIdCustomParam + "...");
            SmaatoSdk.init(context, defaultConfiguration, pubIdCustomParam);
        } else if (isValidPublisherId(appId)) {
            log("SmaatoSDK init with: " + appId + "...");
            SmaatoSdk.init(context, defaultConfiguration, appId);
        }
    }

    /**
     * Treats the SDK as unusable when it reports itself uninitialised or when its publisher id is
     * null or empty. Every load method checks this before requesting an ad.
     */
    private boolean isNotInitialised() {
        return !SmaatoSdk.isSmaatoSdkInitialised() || SmaatoSdk.getPublisherId() == null || (SmaatoSdk.getPublisherId() != null && SmaatoSdk.getPublisherId().isEmpty());
    }

    /**
     * Null and empty ids are rejected before the regex check. Any other id must match the numeric
     * pattern, so "0042" passes and "pub-1" fails.
     */
    private boolean isValidPublisherId(final String publisherId) {
        if (publisherId != null && !publisherId.isEmpty()) {
            return isNumeric(publisherId);
        }
        return false;
    }

    private boolean isNumeric(final String strNum) {
        if (strNum == null) {
            return false;
        }
        return pattern.matcher(strNum).matches();
    }

    /**
     * All adapter messages go to logcat at INFO level under one fixed tag, including the parameter
     * values logged during init.
     */
    protected void log(final String message) {
        Log.i("SmaatoCustomAdapter", message);
    }

    /**
     * Initialises the SDK, then applies COPPA and GPS settings from the same parameters.
     * Completion is reported as DOES_NOT_APPLY whether or not init actually ran.
     */
    public void initialize(final MaxAdapterInitializationParameters parameters,
                           final Activity activity,
                           final OnCompletionListener onCompletionListener) {
        initialiseSdk(parameters, activity);
        log("Initialising Smaato SDK with publisher Id: " + SmaatoSdk.getPublisherId());
        updateAgeRestrictedUser(parameters);
        updateLocationCollectionEnabled(parameters);

        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(InitializationStatus.DOES_NOT_APPLY, null);
        }
    }

    @Override
    public String getSdkVersion() {
        // A fixed string, not read from the Smaato SDK at runtime.
        return "22.7.0";
    }

    @Override
    public String getAdapterVersion() {
        return AppLovinSdk.VERSION + ".0";
    }

    /**
     * Detaches and destroys the banner before nulling it. Interstitial and rewarded objects and
     * listeners are only dropped, so a show call after this reports AD_NOT_READY.
     */
    @Override
    public void onDestroy() {
        if (bannerView != null) {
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
    public void loadAdViewAd(final MaxAdapterResponseParameters responseParameters,
                             final MaxAdFormat adFormat,
                             final Activity activity,
                             final MaxAdViewAdapterListener adViewAdapterListener) {
        log("Loading Banner ad");

        // Without a listener no result can be reported, so the call returns silently.
        if (adViewAdapterListener == null || responseParameters == null) {
            log("Adapter error. Null parameters");
            return;
        }

        // On this path the call only initialises the SDK from the response parameters and reports
        // NOT_INITIALIZED. No banner is requested, so a later load is needed once initialisation
        // has taken effect.
        if (isNotInitialised()) {
            log("Adapter integration error. Smaato SDK is not yet initialised");
            initialiseSdk(responseParameters, activity);
            adViewAdapterListener.onAdViewAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
        } else {
            final String placementId = responseParameters.getThirdPartyAdPlacementId();

            // A missing placement id is reported as a configuration error, and no banner is
            // created.
            if (placementId == null || placementId.isEmpty()) {
                log("Could not find the required param placementId in MaxAdapterResponseParameters. Required params needs to be specified in Placement ID field of Ad unit ID custom adapter settings. Please check and update settings in your Applovin publisher dashboard.");
                adViewAdapterListener.onAdViewAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
            } else {
                // Each load builds a fresh BannerView and overwrites the field that onAdLoaded
                // later hands to MAX.
                bannerView = new BannerView(getApplicationContext());
                // With auto reload disabled, the banner only loads when this method calls loadAd.
                bannerView.setAutoReloadInterval(AutoReloadInterval.DISABLED);
                BannerViewListener bannerViewListener = new BannerViewListener(adViewAdapterListener);
                bannerView.setEventListener(bannerViewListener);

                log("Loading Banner ad with Adspace: " + placementId + " and Pub Id: " + SmaatoSdk.getPublisherId());
                // Tags the request with the adapter version, AppLovin SDK version and adapter
                // class name before the load starts.
                bannerView.setMediationAdapterVersion(getAdapterVersion());
                bannerView.setMediationNetworkSDKVersion(AppLovinSdk.VERSION);
                bannerView.setMediationNetworkName(SmaatoApplovinMediationAdapter.class.getSimpleName());
                // The size comes from the MAX format through toAdSize; the result arrives
                // asynchronously on bannerViewListener.
                bannerView.loadAd(placementId, bannerViewListener.toAdSize(adFormat));
            }
        }
    }

    @Override
    public void loadInterstitialAd(final MaxAdapterResponseParameters responseParameters,
                                   final Activity activity,
                                   final MaxInterstitialAdapterListener interstitialAdapterListener) {
        log("Loading interstitial ad");

        if (interstitialAdapterListener == null || responseParameters == null) {
            log("Adapter error. Null parameters");
            return;
        }

        // Same readiness rule as banners: the SDK is initialised from the response parameters and
        // the request fails with NOT_INITIALIZED, with no ad requested.
        if (isNotInitialised()) {
            log("Adapter integration error. Smaato SDK is not yet initialised");
            initialiseSdk(responseParameters, activity);
            interstitialAdapterListener.onInterstitialAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
        } else {
            final String placementId = responseParameters.getThirdPartyAdPlacementId();
            if (placementId == null || placementId.isEmpty()) {
                log("Could not find the required param placementId in MaxAdapterResponseParameters. Required params needs to be specified in Placement ID field of Ad unit ID custom adapter settings. Please check and update settings in your Applovin publisher dashboard.");
                interstitialAdapterListener.onInterstitialAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
            } else {
                // The listener is kept in a field and stores the loaded InterstitialAd into this
                // adapter on success.
                interstitialAdEventListener = new InterstitialAdEventListener(interstitialAdapterListener);
                // These setters are static on Interstitial, so the values apply to interstitial
                // requests made through the SDK class, not to one ad object.
                Interstitial.setMediationAdapterVersion(getAdapterVersion());
                Interstitial.setMediationNetworkSDKVersion(AppLovinSdk.VERSION);
                Interstitial.setMediationNetworkName(SmaatoApplovinMediationAdapter.class.getSimpleName());
                Interstitial.loadAd(placementId, interstitialAdEventListener);
            }
        }
    }

    @Override
    public void showInterstitialAd(final MaxAdapterResponseParameters responseParameters,
                                   final Activity activity,
                                   final MaxInterstitialAdapterListener interstitialAdapterListener) {
        log("Showing interstitial ad...");
        // Shows only an ad that an earlier load stored and that still reports itself available;
        // otherwise MAX gets AD_NOT_READY.
        if (interstitialAd != null && interstitialAd.isAvailableForPresentation()) {
            interstitialAd.showAd(activity);
        } else {
            log("Interstitial not ready.");
            if (interstitialAdapterListener != null) {
                interstitialAdapterListener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_NOT_READY);
            }
        }
    }

    @Override
    public void loadRewardedAd(final MaxAdapterResponseParameters responseParameters,
                               final Activity activity,
                               final MaxRewardedAdapterListener rewardedAdapterListener) {
        log("Loading rewarded ad");

        if (rewardedAdapterListener == null || responseParameters == null) {
            log("Adapter error. Null parameters");
            return;
        }

        // Same readiness rule as the other formats: initialise from the response parameters, fail
        // with NOT_INITIALIZED, and request nothing.
        if (isNotInitialised()) {
            log("Adapter integration error. Smaato SDK is not yet initialised");
            initialiseSdk(responseParameters, activity);
            rewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
        } else {
            final String placementId = responseParameters.getThirdPartyAdPlacementId();
            if (placementId == null || placementId.isEmpty()) {
                log("Could not find the required param placementId in MaxAdapterResponseParameters. Required params needs to be specified in Placement ID field of Ad unit ID custom adapter settings. Please check and update settings in your Applovin publisher dashboard.");
                rewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
            } else {
                // The listener's onAdLoaded stores the RewardedInterstitialAd in rewardedAd for
                // showRewardedAd.
                rewardedInterstitialEventListener = new RewardedInterstitialEventListener(rewardedAdapterListener);
                RewardedInterstitial.setMediationAdapterVersion(getAdapterVersion());
                RewardedInterstitial.setMediationNetworkSDKVersion(AppLovinSdk.VERSION);
                RewardedInterstitial.setMediationNetworkName(SmaatoApplovinMediationAdapter.class.getSimpleName());
                RewardedInterstitial.loadAd(placementId, rewardedInterstitialEventListener);
            }
        }
    }

    @Override
    public void showRewardedAd(final MaxAdapterResponseParameters responseParameters,
                               final Activity activity,
                               final MaxRewardedAdapterListener rewardedAdapterListener) {
        log("Showing Rewarded ad...");

        // Needs a stored ad that is still available; otherwise MAX gets AD_NOT_READY if a listener
        // was passed.
        if (rewardedAd != null && rewardedAd.isAvailableForPresentation()) {
            rewardedAd.showAd();
        } else {
            log("Rewarded Ad not ready.");
            if (rewardedAdapterListener != null) {
                rewardedAdapterListener.onRewardedAdDisplayFailed(MaxAdapterError.AD_NOT_READY);
            }
        }
    }

    /**
     * Forwards Smaato rewarded callbacks to the MAX rewarded listener captured at load time and
     * stores the loaded ad in the outer rewardedAd field.
     */
    private class RewardedInterstitialEventListener implements com.smaato.sdk.rewarded.EventListener {

        @NonNull
        private final MaxRewardedAdapterListener listener;

        RewardedInterstitialEventListener(@NonNull final MaxRewardedAdapterListener listener) {
            this.listener = listener;
        }

        /**
         * Any value without a case stays UNSPECIFIED. The returned error carries the MAX code and
         * message plus the Smaato ordinal and name as the third-party code and message. For
         * example, NO_AD_AVAILABLE becomes NO_FILL with the Smaato name "NO_AD_AVAILABLE"
         * attached.
         */
        private MaxAdapterError toMaxError(@NonNull final RewardedError smaatoError) {
            MaxAdapterError error = MaxAdapterError.UNSPECIFIED;
            switch (smaatoError) {
                case CACHE_LIMIT_REACHED:
                case INTERNAL_ERROR:
                    error = MaxAdapterError.INTERNAL_ERROR;
                    break;
                case NO_AD_AVAILABLE:
                    error = MaxAdapterError.NO_FILL;
                    break;
                case NETWORK_ERROR:
                    error = MaxAdapterError.NO_CONNECTION;
                    break;
                case CREATIVE_RESOURCE_EXPIRED:
                    error = MaxAdapterError.AD_EXPIRED;
                    break;
                case INVALID_REQUEST:
                    error = MaxAdapterError.INVALID_CONFIGURATION;
                    break;
            }
            return new MaxAdapterError(error.getErrorCode(), error.getErrorMessage(), smaatoError.ordinal(), smaatoError.name());
        }

        /**
         * Stores the ad before notifying MAX, so a show call made from inside onRewardedAdLoaded
         * already finds it.
         */
        @Override
        public void onAdLoaded(@NonNull final RewardedInterstitialAd rewardedInterstitialAd) {
            log("Rewarded ad loaded");
            rewardedAd = rewardedInterstitialAd;
            listener.onRewardedAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(@NonNull final RewardedRequestError requestError) {
            final String codeAdSpaceId = requestError.getAdSpaceId();
            log("Rewarded ad failed to load for placement: " + codeAdSpaceId + "...with error: " + requestError.getRewardedError());
            listener.onRewardedAdLoadFailed(toMaxError(requestError.getRewardedError()));
        }

        @Override
        public void onAdError(@NonNull RewardedInterstitialAd rewardedInterstitialAd, @NonNull final RewardedError rewardedError) {
            // Display errors use a fixed code and message instead of toMaxError, keeping the
            // Smaato ordinal and name as third-party details.
            final MaxAdapterError error = new MaxAdapterError(-4205, "Ad Display Failed", rewardedError.ordinal(), rewardedError.name());
            listener.onRewardedAdDisplayFailed(error);
        }

        /**
         * Every close reports video completed first and then hidden.
         */
        @Override
        public void onAdClosed(@NonNull final RewardedInterstitialAd rewardedInterstitialAd) {
            log("Rewarded ad did disappear");
            listener.onRewardedAdVideoCompleted();
            log("Rewarded ad hidden");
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
            listener.onRewardedAdVideoStarted();
        }

        /**
         * The reward object comes from the inherited getReward and is passed to MAX unchanged.
         */
        @Override
        public void onAdReward(@NonNull final RewardedInterstitialAd rewardedInterstitialAd) {
            log("Rewarded ad reward granted");
            final MaxReward reward = getReward();
            log("Rewarded user with reward: " + reward);
            listener.onUserRewarded(reward);
        }

        /**
         * Expiry is only logged. rewardedAd keeps the expired object, and showRewardedAd relies on
         * isAvailableForPresentation to refuse it.
         */
        @Override
        public void onAdTTLExpired(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
            log("Rewarded Ad expired");
        }
    }

    /**
     * Forwards Smaato interstitial callbacks to the MAX interstitial listener from the load call
     * and stores the loaded ad in the outer interstitialAd field.
     */
    private class InterstitialAdEventListener implements com.smaato.sdk.interstitial.EventListener {

        @NonNull
        private final MaxInterstitialAdapterListener listener;

        InterstitialAdEventListener(@NonNull final MaxInterstitialAdapterListener listener) {
            this.listener = listener;
        }

        /**
         * Works like the rewarded mapping but also handles AD_UNLOADED, which becomes
         * INVALID_LOAD_STATE. CACHE_LIMIT_REACHED and INTERNAL_ERROR both map to INTERNAL_ERROR,
         * and unmatched values stay UNSPECIFIED.
         */
        private MaxAdapterError toMaxError(@NonNull final InterstitialError smaatoError) {
            MaxAdapterError error = MaxAdapterError.UNSPECIFIED;
            switch (smaatoError) {
                case CACHE_LIMIT_REACHED:
                case INTERNAL_ERROR:
                    error = MaxAdapterError.INTERNAL_ERROR;
                    break;
                case AD_UNLOADED:
                    error = MaxAdapterError.INVALID_LOAD_STATE;
                    break;
                case NO_AD_AVAILABLE:
                    error = MaxAdapterError.NO_FILL;
                    break;
                case NETWORK_ERROR:
                    error = MaxAdapterError.NO_CONNECTION;
                    break;
                case CREATIVE_RESOURCE_EXPIRED:
                    error = MaxAdapterError.AD_EXPIRED;
                    break;
                case INVALID_REQUEST:
                    error = MaxAdapterError.INVALID_CONFIGURATION;
                    break;
            }
            return new MaxAdapterError(error.getErrorCode(), error.getErrorMessage(), smaatoError.ordinal(), smaatoError.name());
        }

        /**
         * Stores the ad in the outer field before notifying MAX, so a show triggered by the load
         * callback can find it.
         */
        @Override
        public void onAdLoaded(@NonNull final InterstitialAd interstitialAd) {
            log("Interstitial ad loaded");
            SmaatoApplovinMediationAdapter.this.interstitialAd = interstitialAd;
            listener.onInterstitialAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(@NonNull final InterstitialRequestError requestError) {
            final String codeAdSpaceId = requestError.getAdSpaceId();
            log("Interstitial failed to load for placement: " + codeAdSpaceId + " with error: " + requestError.getInterstitialError());
            final MaxAdapterError error = toMaxError(requestError.getInterstitialError());
            listener.onInterstitialAdLoadFailed(error);
        }

        /**
         * Errors after loading are reported to MAX as display failures, using the same enum
         * mapping as load failures.
         */
        @Override
        public void onAdError(@NonNull final InterstitialAd interstitialAd,
                              @NonNull final InterstitialError interstitialError) {
            log("Interstitial failed to load with error: " + interstitialError);
            final MaxAdapterError error = toMaxError(interstitialError);
            listener.onInterstitialAdDisplayFailed(error);
        }

        /**
         * Opening is only logged; MAX hears that the ad was displayed from onAdImpression instead.
         */
        @Override
        public void onAdOpened(@NonNull final InterstitialAd interstitialAd) {
            log("Interstitial onAdOpened");
        }

        @Override
        public void onAdClosed(@NonNull final InterstitialAd interstitialAd) {
            log("Interstitial hidden");
            listener.onInterstitialAdHidden();
        }

        @Override
        public void onAdClicked(@NonNull final InterstitialAd interstitialAd) {
            log("Interstitial clicked");
            listener.onInterstitialAdClicked();
        }

        /**
         * The impression callback is the only place that reports onInterstitialAdDisplayed.
         */
        @Override
        public void onAdImpression(@NonNull final InterstitialAd interstitialAd) {
            log("Interstitial did track impression");
            listener.onInterstitialAdDisplayed();
        }

        @Override
        public void onAdTTLExpired(@NonNull final InterstitialAd interstitialAd) {
            log("Interstitial expired");
        }
    }

    /**
     * Converts MAX banner formats to Smaato sizes and forwards banner callbacks to the MAX ad view
     * listener given to loadAdViewAd.
     */
    private class BannerViewListener implements BannerView.EventListener {

        @NonNull
        private final MaxAdViewAdapterListener listener;

        BannerViewListener(@NonNull final MaxAdViewAdapterListener listener) {
            this.listener = listener;
        }

        /**
         * Maps BANNER to 320x50, MREC to 300x250 and LEADER to 728x90. Any other format falls
         * through to 300x250.
         */
        private BannerAdSize toAdSize(final MaxAdFormat maxAdFormat) {
            log("Loading Banner MaxAdFormat: " + maxAdFormat.getLabel());
            if (maxAdFormat == MaxAdFormat.BANNER) {
                return BannerAdSize.XX_LARGE_320x50;
            } else if (maxAdFormat == MaxAdFormat.MREC) {
                return BannerAdSize.MEDIUM_RECTANGLE_300x250;
            } else if (maxAdFormat == MaxAdFormat.LEADER) {
                return BannerAdSize.LEADERBOARD_728x90;
            }

            return BannerAdSize.MEDIUM_RECTANGLE_300x250;
        }

        /**
         * Uses the same table as the interstitial mapping, but over BannerError values.
         */
        private MaxAdapterError toMaxError(@NonNull final BannerError smaatoError) {
            MaxAdapterError error = MaxAdapterError.UNSPECIFIED;
            switch (smaatoError) {
                case CACHE_LIMIT_REACHED:
                case INTERNAL_ERROR:
                    error = MaxAdapterError.INTERNAL_ERROR;
                    break;
                case AD_UNLOADED:
                    error = MaxAdapterError.INVALID_LOAD_STATE;
                    break;
                case NO_AD_AVAILABLE:
                    error = MaxAdapterError.NO_FILL;
                    break;
                case NETWORK_ERROR:
                    error = MaxAdapterError.NO_CONNECTION;
                    break;
                case CREATIVE_RESOURCE_EXPIRED:
                    error = MaxAdapterError.AD_EXPIRED;
                    break;
                case INVALID_REQUEST:
                    error = MaxAdapterError.INVALID_CONFIGURATION;
                    break;
            }
            return new MaxAdapterError(error.getErrorCode(), error.getErrorMessage(), smaatoError.ordinal(), smaatoError.name());
        }

        /**
         * The view passed to MAX is the adapter's bannerView field, not the callback parameter;
         * the creative id is read from the parameter.
         */
        @Override
        public void onAdLoaded(@NonNull final BannerView bannerView) {
            log("Banner Ad loaded");

            // A creative_id extra is attached only when the AppLovin version code reaches this
            // threshold and the creative id is non-empty. Otherwise the plain overload is used.
            if (AppLovinSdk.VERSION_CODE >= 9150000 && !TextUtils.isEmpty(bannerView.getCreativeId())) {
                final Bundle extraInfo = new Bundle(1);
                extraInfo.putString("creative_id", bannerView.getCreativeId());
                listener.onAdViewAdLoaded(SmaatoApplovinMediationAdapter.this.bannerView, extraInfo);
            } else {
                listener.onAdViewAdLoaded(SmaatoApplovinMediationAdapter.this.bannerView);
            }
        }

        @Override
        public void onAdFailedToLoad(@NonNull final BannerView bannerView,
                                     @NonNull final BannerError smaatoError) {
            log("Banner Ad failed to load with error: " + smaatoError);
            final MaxAdapterError error = toMaxError(smaatoError);
            listener.onAdViewAdLoadFailed(error);
        }

        @Override
        public void onAdImpression(@NonNull final BannerView bannerView) {
            log("Banner Ad displayed");
            listener.onAdViewAdDisplayed();
        }

        @Override
        public void onAdClicked(@NonNull final BannerView bannerView) {
            log("Banner Ad clicked");
            listener.onAdViewAdClicked();
        }

        @Override
        public void onAdTTLExpired(@NonNull final BannerView bannerView) {
            log("Banner Ad expired");
        }
    }
}
