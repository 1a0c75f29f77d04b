/*
 * Bridges AppLovin MAX mediation to the Smaato SDK for banner-sized views, interstitials and
 * rewarded interstitials. MAX first calls initialize, which starts the Smaato SDK with a numeric
 * publisher id taken from the custom or server parameters and applies the COPPA and location
 * flags. Each load method then checks that the SDK is started and that a placement id is present
 * before asking Smaato for an ad. Three inner listener classes turn Smaato callbacks into MAX
 * listener calls and translate Smaato error enums into MaxAdapterError values. The interstitial
 * and rewarded listeners store the loaded ads in fields that the show methods read, so a show call
 * presents something only after a successful load; onDestroy clears that state.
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
 * Provides a global implementation to request ads for the different ad formats
 * */
public class SmaatoApplovinMediationAdapter extends MediationAdapterBase implements MaxAdViewAdapter, MaxInterstitialAdapter, MaxRewardedAdapter {

    /**
     * Banner built by the latest loadAdViewAd call; each call replaces it, and onDestroy detaches
     * its listener and destroys it.
     */
    private BannerView bannerView;
    /**
     * Holds the listener handed to Interstitial.loadAd; it is replaced on each load and cleared by
     * onDestroy.
     */
    private InterstitialAdEventListener interstitialAdEventListener;
    /**
     * Holds the listener handed to RewardedInterstitial.loadAd; it is replaced on each load and
     * cleared by onDestroy.
     */
    private RewardedInterstitialEventListener rewardedInterstitialEventListener;
    /**
     * Set only by InterstitialAdEventListener.onAdLoaded and read by showInterstitialAd, so it
     * stays null until a load succeeds.
     */
    private InterstitialAd interstitialAd;
    /**
     * Set only by RewardedInterstitialEventListener.onAdLoaded and read by showRewardedAd, so it
     * stays null until a load succeeds.
     */
    private RewardedInterstitialAd rewardedAd;

    /**
     * Passes the AppLovin SDK instance on to MediationAdapterBase.
     */
    public SmaatoApplovinMediationAdapter(AppLovinSdk sdk) {
        super(sdk);
    }

    /**
     * Writes messages at info level under one fixed tag, so all of this adapter's output can be
     * filtered together.
     */
    protected void log(final String message) {
        Log.i("SmaatoCustomAdapter",message);
    }

    /**
     * Starts the Smaato SDK, then applies the COPPA and location settings. The completion listener
     * gets DOES_NOT_APPLY with a null message whether or not a valid publisher id was found. A
     * failed start therefore shows up only later, when a load call finds the SDK not started.
     */
    @Override
    public void initialize(final MaxAdapterInitializationParameters initializationParams, Activity activity, final OnCompletionListener onCompletionListener) {
        initialiseSdk(initializationParams, activity);
        // Reads the publisher id back from the SDK after the init attempt rather than from the
        // parameters.
        log("Initialising Smaato SDK with publisher Id: " + SmaatoSdk.getPublisherId());

        // These run after initialiseSdk and do not depend on it having succeeded.
        updateAgeRestrictedUser(initializationParams);
        updateLocationCollectionEnabled(initializationParams);

        if (null != onCompletionListener) {
            onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.DOES_NOT_APPLY, null);
        }
    }

    @Override
    public String getSdkVersion() {
        // Reports the version of the Smaato SDK from its BuildConfig, not the version of this
        // adapter.
        return com.smaato.sdk.BuildConfig.VERSION_NAME;
    }

    @Override
    public String getAdapterVersion() {
        // Appends ".0" to the AppLovin SDK version, so a VERSION of X.Y.Z gives X.Y.Z.0. Every
        // load sends this string to Smaato as the mediation adapter version.
        return AppLovinSdk.VERSION + ".0";
    }

    @Override
    public void onDestroy() {
        // The listener is detached before destroy, so the destroyed view keeps no reference to the
        // MAX listener.
        if (bannerView != null) {
            bannerView.setEventListener(null);
            bannerView.destroy();
            bannerView = null;
        }
        // The interstitial and rewarded ads are only dropped here. After this, both show methods
        // report AD_NOT_READY until a new load succeeds.
        interstitialAdEventListener = null;
        rewardedInterstitialEventListener = null;
        interstitialAd = null;
        rewardedAd = null;
    }


    @Override
    public void loadAdViewAd(final MaxAdapterResponseParameters parameters, final MaxAdFormat maxAdFormat, final Activity activity, final MaxAdViewAdapterListener listener) {

        log("Loading Banner ad waterfall");

        // With no listener there is nowhere to report, so the call just returns and no callback
        // follows.
        if (listener == null || parameters == null) {
            log("Adapter error. Null parameters");
            return;
        }

        // On this path the call starts initialisation, reports NOT_INITIALIZED to the listener
        // and returns without loading. Only a later load call can fetch an ad.
        if (isNotInitialised()) {
            log("Adapter integration error. Smaato SDK is not yet initialised");

            //This should never really happen
            initialiseSdk(parameters, activity);
            listener.onAdViewAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }

        // The ad space id comes from the Placement ID field of the MAX custom network settings.
        final String thirdPartyAdPlacementId = parameters.getThirdPartyAdPlacementId();

        // A null or empty placement id counts as a configuration error. It is reported as
        // INVALID_CONFIGURATION before the Smaato SDK is asked for anything.
        if (thirdPartyAdPlacementId == null || thirdPartyAdPlacementId.isEmpty()) {
            final String msgReason1 = "Could not find the required param placementId in MaxAdapterResponseParameters. ";
            final String msgReason2 = "Required params needs to be specified in Placement ID field of Ad unit ID custom adapter settings. ";
            final String msgReasonFull = msgReason1 + msgReason2 + "Please check and update settings in your Applovin publisher dashboard.";

            log(msgReasonFull);

            listener.onAdViewAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
            return;
        }

        // A new view is built on the application context on each call and stored in the field that
        // the listener later hands to MAX.
        bannerView = new BannerView(getApplicationContext());
        // With auto reload disabled, the view shows only the ad from this load, and each new ad
        // needs a new load call.
        bannerView.setAutoReloadInterval(AutoReloadInterval.DISABLED);
        // One listener instance receives the banner callbacks and also supplies the size mapping
        // used in loadAd below.
        BannerViewListener bannerViewListener = new BannerViewListener(listener);
        bannerView.setEventListener(bannerViewListener);


        log("Loading Banner ad with Adspace: " + thirdPartyAdPlacementId + " and Pub Id: " + SmaatoSdk.getPublisherId());

        // The mediation name, adapter version and network SDK version are set on the view before
        // loadAd is called.
        bannerView.setMediationAdapterVersion(getAdapterVersion());
        bannerView.setMediationNetworkSDKVersion(AppLovinSdk.VERSION);
        bannerView.setMediationNetworkName(SmaatoApplovinMediationAdapter.class.getSimpleName());

        // toAdSize maps the MAX format to a Smaato size; for MaxAdFormat.LEADER, for example, the
        // request asks for 728x90.
        bannerView.loadAd(thirdPartyAdPlacementId, bannerViewListener.toAdSize(maxAdFormat));
    }

    @Override
    public void loadInterstitialAd(final MaxAdapterResponseParameters maxAdapterResponseParameters, final Activity activity, final MaxInterstitialAdapterListener maxInterstitialAdapterListener) {

        log("Loading interstitial ad");

        // Same guard as for banners: a null listener or null parameters end the call with no
        // callback.
        if (maxInterstitialAdapterListener == null || maxAdapterResponseParameters == null) {
            log("Adapter error. Null parameters");
            return;
        }

        // As with banners, this call only starts initialisation. No interstitial is requested and
        // the listener is told NOT_INITIALIZED.
        if (isNotInitialised()) {
            log("Adapter integration error. Smaato SDK is not yet initialised");

            //This should never really happen
            initialiseSdk(maxAdapterResponseParameters, activity);
            maxInterstitialAdapterListener.onInterstitialAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }

        final String thirdPartyAdPlacementId = maxAdapterResponseParameters.getThirdPartyAdPlacementId();

        if (thirdPartyAdPlacementId == null || thirdPartyAdPlacementId.isEmpty()) {
            final String msgReason1 = "Could not find the required param placementId in MaxAdapterResponseParameters. ";
            final String msgReason2 = "Required params needs to be specified in Placement ID field of Ad unit ID custom adapter settings. ";
            final String msgReasonFull = msgReason1 + msgReason2 + "Please check and update settings in your Applovin publisher dashboard.";

            log(msgReasonFull);

            maxInterstitialAdapterListener.onInterstitialAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);

            return;
        }

        // A new listener is built for each load and kept in the field; its onAdLoaded stores the
        // resulting InterstitialAd.
        interstitialAdEventListener = new InterstitialAdEventListener(maxInterstitialAdapterListener);

        // These setters are called on the Interstitial class rather than on an instance, and they
        // run before the request is made.
        Interstitial.setMediationAdapterVersion(getAdapterVersion());
        Interstitial.setMediationNetworkSDKVersion(AppLovinSdk.VERSION);
        Interstitial.setMediationNetworkName(SmaatoApplovinMediationAdapter.class.getSimpleName());

        // The result arrives later through the listener, either as onAdLoaded or as
        // onAdFailedToLoad.
        Interstitial.loadAd(thirdPartyAdPlacementId, interstitialAdEventListener);
    }

    @Override
    public void showInterstitialAd(final MaxAdapterResponseParameters parameters, Activity activity, final MaxInterstitialAdapterListener maxInterstitialAdapterListener) {
        log("Showing interstitial ad...");

        // The field is null before any successful load, and a stored ad is shown only while
        // isAvailableForPresentation reports true.
        if (interstitialAd != null && interstitialAd.isAvailableForPresentation()) {
            // Shows the ad on the activity that MAX passes in; impression, click and close events
            // come back through InterstitialAdEventListener.
            interstitialAd.showAd(activity);
        } else {
            log("Interstitial not ready.");
            // The listener may be null here, so the failure is reported only when a listener is
            // given.
            if(maxInterstitialAdapterListener != null ) {
                maxInterstitialAdapterListener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_NOT_READY);
            }
        }
    }

    /*---- Rewarded Ad -----*/

    @Override
    public void loadRewardedAd(final MaxAdapterResponseParameters maxAdapterResponseParameters, Activity activity, final MaxRewardedAdapterListener rewardedAdapterListener) {
        log("Loading rewarded ad");

        // Same guard as the other loads: a null listener or null parameters end the call with no
        // callback.
        if (rewardedAdapterListener == null || maxAdapterResponseParameters == null) {
            log("Adapter error. Null parameters");
            return;
        }

        // As with banners, this call only starts initialisation. No rewarded ad is requested and
        // the listener is told NOT_INITIALIZED.
        if (isNotInitialised()) {
            log("Adapter integration error. Smaato SDK is not yet initialised");

            //This should never really happen
            initialiseSdk(maxAdapterResponseParameters, activity);
            rewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }

        final String thirdPartyAdPlacementId = maxAdapterResponseParameters.getThirdPartyAdPlacementId();

        if (thirdPartyAdPlacementId == null || thirdPartyAdPlacementId.isEmpty()) {
            final String msgReason1 = "Could not find the required param placementId in MaxAdapterResponseParameters. ";
            final String msgReason2 = "Required params needs to be specified in Placement ID field of Ad unit ID custom adapter settings. ";
            final String msgReasonFull = msgReason1 + msgReason2 + "Please check and update settings in your Applovin publisher dashboard.";

            log(msgReasonFull);

            rewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
            return;
        }

        // Built for each load; its onAdLoaded stores the RewardedInterstitialAd that
        // showRewardedAd later presents.
        rewardedInterstitialEventListener = new RewardedInterstitialEventListener(rewardedAdapterListener);


        // As with interstitials, the metadata is set on the RewardedInterstitial class itself
        // before the request.
        RewardedInterstitial.setMediationAdapterVersion(getAdapterVersion());
        RewardedInterstitial.setMediationNetworkSDKVersion(AppLovinSdk.VERSION);
        RewardedInterstitial.setMediationNetworkName(SmaatoApplovinMediationAdapter.class.getSimpleName());

        RewardedInterstitial.loadAd(thirdPartyAdPlacementId, rewardedInterstitialEventListener);
    }

    @Override
    public void showRewardedAd(final MaxAdapterResponseParameters maxAdapterResponseParameters, Activity activity, final MaxRewardedAdapterListener maxRewardedAdapterListener) {
        log("Showing Rewarded ad.");

        // Same readiness check as for interstitials, but this showAd call takes no activity.
        if (rewardedAd != null && rewardedAd.isAvailableForPresentation()) {
            rewardedAd.showAd();
        } else {
            log("Rewarded Ad not ready.");
            if(maxRewardedAdapterListener != null ) {
                maxRewardedAdapterListener.onRewardedAdDisplayFailed(MaxAdapterError.AD_NOT_READY);
            }
        }
    }


    //*=================Private inner classes and helper methods =======*//

    private class BannerViewListener implements BannerView.EventListener {
        /**
         * MAX listener that receives every banner callback relayed by this instance.
         */
        private final MaxAdViewAdapterListener listener;

        BannerViewListener(@NonNull MaxAdViewAdapterListener listener) {
            this.listener = listener;
        }

        /**
         * Hands MAX the adapter's bannerView field, not the callback argument. When Smaato
         * supplies a non-empty creative id, it goes in a "creative_id" extra; otherwise the
         * overload without extras is used.
         */
        @Override
        public void onAdLoaded(@NonNull BannerView bannerView) {
            log("Banner Ad loaded");
            if(!TextUtils.isEmpty(bannerView.getCreativeId())) {
                // Capacity of one, because the bundle holds only the creative id.
                Bundle extraInfo = new Bundle(1);
                extraInfo.putString("creative_id", bannerView.getCreativeId());
                listener.onAdViewAdLoaded(SmaatoApplovinMediationAdapter.this.bannerView, extraInfo);
            } else {
                listener.onAdViewAdLoaded(SmaatoApplovinMediationAdapter.this.bannerView);
            }
        }

        @Override
        public void onAdFailedToLoad(@NonNull BannerView bannerView, @NonNull BannerError bannerError) {
            log("Banner Ad failed to load with error: " + bannerError);
            // The Smaato error is translated so MAX sees its own code while the Smaato name is
            // kept as third-party detail.
            MaxAdapterError adapterError = toMaxError(bannerError);
            listener.onAdViewAdLoadFailed(adapterError);
        }

        /**
         * MAX hears "displayed" when Smaato reports an impression, not when the view is attached.
         */
        @Override
        public void onAdImpression(@NonNull BannerView bannerView) {
            log("Banner Ad displayed");
            listener.onAdViewAdDisplayed();
        }

        @Override
        public void onAdClicked(@NonNull BannerView bannerView) {
            log("Banner Ad clicked");
            listener.onAdViewAdClicked();
        }

        /**
         * Expiry is only logged; MAX is not notified.
         */
        @Override
        public void onAdTTLExpired(@NonNull BannerView bannerView) {
            log("Banner Ad expired");
        }

        /**
         * Only BANNER, MREC and LEADER have their own sizes; any other format falls back to
         * 300x250.
         */
        private BannerAdSize toAdSize(final MaxAdFormat maxAdSize) {

            // maxAdSize must not be null, because getLabel is called before any comparison.
            log("Loading Banner MaxAdFormat: " + maxAdSize.getLabel());

            if (maxAdSize == MaxAdFormat.BANNER) {
                return BannerAdSize.XX_LARGE_320x50;
            } else if (maxAdSize == MaxAdFormat.MREC) {
                return BannerAdSize.MEDIUM_RECTANGLE_300x250;
            } else if (maxAdSize == MaxAdFormat.LEADER) {
                return BannerAdSize.LEADERBOARD_728x90;
            } else {
                //We cannot return null so returning this as the default above
                return BannerAdSize.MEDIUM_RECTANGLE_300x250;
            }
        }

        /**
         * Starts from UNSPECIFIED and overrides it in each listed case, so any Smaato value
         * without a case keeps UNSPECIFIED. The result keeps the MAX code and message and adds the
         * Smaato enum's ordinal and name as third-party code and message. For example,
         * NETWORK_ERROR gives NO_CONNECTION's code together with the name "NETWORK_ERROR".
         */
        private MaxAdapterError toMaxError(@NonNull BannerError smaatoBannerError) {
            MaxAdapterError adapterError = MaxAdapterError.UNSPECIFIED;

            switch (smaatoBannerError) {
                case NO_AD_AVAILABLE:
                    adapterError = MaxAdapterError.NO_FILL;
                    break;
                case INVALID_REQUEST:
                    adapterError = MaxAdapterError.INVALID_CONFIGURATION;
                    break;
                case NETWORK_ERROR:
                    adapterError = MaxAdapterError.NO_CONNECTION;
                    break;
                case CREATIVE_RESOURCE_EXPIRED:
                    adapterError = MaxAdapterError.AD_EXPIRED;
                    break;
                case AD_UNLOADED:
                    adapterError = MaxAdapterError.INVALID_LOAD_STATE;
                    break;
                case INTERNAL_ERROR:
                case CACHE_LIMIT_REACHED:
                    adapterError = MaxAdapterError.INTERNAL_ERROR;
                    break;
            }

            return new MaxAdapterError(adapterError.getErrorCode(), adapterError.getErrorMessage(), smaatoBannerError.ordinal(), smaatoBannerError.name());
        }
    }

    private class InterstitialAdEventListener implements com.smaato.sdk.interstitial.EventListener {
        /**
         * MAX interstitial listener for the load that created this instance.
         */
        private final MaxInterstitialAdapterListener listener;

        InterstitialAdEventListener(@NonNull final MaxInterstitialAdapterListener maxInterstitialAdapterListener) {
            this.listener = maxInterstitialAdapterListener;
        }

        /**
         * The ad is stored in the outer field before MAX is told, so a show call that follows
         * onInterstitialAdLoaded finds it.
         */
        @Override
        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
            log("Interstitial ad loaded");
            SmaatoApplovinMediationAdapter.this.interstitialAd = interstitialAd;
            listener.onInterstitialAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(@NonNull InterstitialRequestError interstitialRequestError) {
            // The ad space id is read only for the log line.
            final String placementId = interstitialRequestError.getAdSpaceId();
            log("Interstitial failed to load for placement: " + placementId + " with error: " + interstitialRequestError.getInterstitialError());
            MaxAdapterError adapterError =  toMaxError(interstitialRequestError.getInterstitialError());
            listener.onInterstitialAdLoadFailed(adapterError);
        }

        /**
         * Errors raised on an already loaded ad reach MAX as display failures, not as load
         * failures.
         */
        @Override
        public void onAdError(@NonNull InterstitialAd interstitialAd, @NonNull InterstitialError interstitialError) {
            log("Interstitial failed to load with error: " + interstitialError);
            MaxAdapterError adapterError = toMaxError(interstitialError);
            listener.onInterstitialAdDisplayFailed(adapterError);
        }

        /**
         * Opening is only logged; MAX hears "displayed" from onAdImpression instead.
         */
        @Override
        public void onAdOpened(@NonNull InterstitialAd interstitialAd) {
            log("Interstitial onAdOpened");
        }

        @Override
        public void onAdClosed(@NonNull InterstitialAd interstitialAd) {
            log("Interstitial hidden");
            listener.onInterstitialAdHidden();
        }

        @Override
        public void onAdClicked(@NonNull InterstitialAd interstitialAd) {
            log("Interstitial clicked");
            listener.onInterstitialAdClicked();
        }

        @Override
        public void onAdImpression(@NonNull InterstitialAd interstitialAd) {
            log("Interstitial did track impression");
            listener.onInterstitialAdDisplayed();
        }

        @Override
        public void onAdTTLExpired(@NonNull InterstitialAd interstitialAd) {
            log("Interstitial expired");
        }

        /**
         * Same mapping as the banner version, with the same fallback to UNSPECIFIED and the same
         * ordinal and name carried into the result.
         */
        private MaxAdapterError toMaxError(@NonNull InterstitialError smaatoInterstitialError) {
            MaxAdapterError adapterError = MaxAdapterError.UNSPECIFIED;

            switch (smaatoInterstitialError) {
                case NO_AD_AVAILABLE:
                    adapterError = MaxAdapterError.NO_FILL;
                    break;
                case INVALID_REQUEST:
                    adapterError = MaxAdapterError.INVALID_CONFIGURATION;
                    break;
                case NETWORK_ERROR:
                    adapterError = MaxAdapterError.NO_CONNECTION;
                    break;
                case CREATIVE_RESOURCE_EXPIRED:
                    adapterError = MaxAdapterError.AD_EXPIRED;
                    break;
                case AD_UNLOADED:
                    adapterError = MaxAdapterError.INVALID_LOAD_STATE;
                    break;
                case CACHE_LIMIT_REACHED:
                case INTERNAL_ERROR:
                    adapterError = MaxAdapterError.INTERNAL_ERROR;
                    break;
            }

            return new MaxAdapterError(adapterError.getErrorCode(), adapterError.getErrorMessage(), smaatoInterstitialError.ordinal(), smaatoInterstitialError.name());
        }
    }

    /**
     * Relays rewarded events to one MAX listener and stores the loaded ad in the outer rewardedAd
     * field.
     */
    private class RewardedInterstitialEventListener implements  com.smaato.sdk.rewarded.EventListener {
        private final MaxRewardedAdapterListener listener;

        RewardedInterstitialEventListener(@NonNull final MaxRewardedAdapterListener maxRewardedAdapterListener) {
            this.listener = maxRewardedAdapterListener;
        }

        @Override
        public void onAdLoaded(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
            log("Rewarded ad loaded");
            // Stored before onRewardedAdLoaded fires, so a show call made in response finds the
            // ad.
            SmaatoApplovinMediationAdapter.this.rewardedAd = rewardedInterstitialAd;
            listener.onRewardedAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(@NonNull RewardedRequestError rewardedRequestError) {
            final String placementId = rewardedRequestError.getAdSpaceId();
            log("Rewarded ad failed to load for placement: " + placementId + "...with error: " + rewardedRequestError.getRewardedError());
            listener.onRewardedAdLoadFailed(toMaxError(rewardedRequestError.getRewardedError()));
        }

        /**
         * Unlike the other error paths, this one does not use toMaxError. The code -4205 and the
         * message are fixed, and only the Smaato ordinal and name vary.
         */
        @Override
        public void onAdError(@NonNull RewardedInterstitialAd rewardedInterstitialAd, @NonNull RewardedError rewardedError) {
            MaxAdapterError adapterError = new MaxAdapterError(-4205, "Ad Display Failed", rewardedError.ordinal(), rewardedError.name());
            listener.onRewardedAdDisplayFailed(adapterError);
        }

        @Override
        public void onAdClosed(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
            log("Rewarded ad hidden");
            listener.onRewardedAdHidden();
        }

        @Override
        public void onAdClicked(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
            log("Rewarded ad clicked");
            listener.onRewardedAdClicked();
        }

        /**
         * Smaato's start callback is reported to MAX as "displayed".
         */
        @Override
        public void onAdStarted(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
            log("Rewarded ad displayed");
            listener.onRewardedAdDisplayed();
        }

        /**
         * The Smaato ad argument is not used; the reward passed to MAX comes from the base class's
         * getReward.
         */
        @Override
        public void onAdReward(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
            log("Rewarded ad reward granted");
            final MaxReward reward = getReward();

            log("Rewarded user with reward: " + reward);
            listener.onUserRewarded(reward);
        }

        @Override
        public void onAdTTLExpired(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
            log("Rewarded Ad expired");
        }

        /**
         * Same mapping as the interstitial version except that it has no AD_UNLOADED case; any
         * value without a case stays UNSPECIFIED.
         */
        private MaxAdapterError toMaxError(RewardedError smaatoRewardedError) {
            MaxAdapterError adapterError = MaxAdapterError.UNSPECIFIED;

            switch (smaatoRewardedError) {
                case NO_AD_AVAILABLE:
                    adapterError = MaxAdapterError.NO_FILL;
                    break;
                case INVALID_REQUEST:
                    adapterError = MaxAdapterError.INVALID_CONFIGURATION;
                    break;
                case NETWORK_ERROR:
                    adapterError = MaxAdapterError.NO_CONNECTION;
                    break;
                case CREATIVE_RESOURCE_EXPIRED:
                    adapterError = MaxAdapterError.AD_EXPIRED;
                    break;
                case CACHE_LIMIT_REACHED:
                case INTERNAL_ERROR:
                    adapterError = MaxAdapterError.INTERNAL_ERROR;
                    break;
            }

            return new MaxAdapterError(adapterError.getErrorCode(), adapterError.getErrorMessage(), smaatoRewardedError.ordinal(), smaatoRewardedError.name());
        }
    }


    /**
     * Prefers the activity's Application and falls back to the adapter's application context when
     * no activity is given.
     */
    private Context getContext(Activity activity) {
        return null != activity ? activity.getApplication() : getApplicationContext();
    }


    /**
     * A null flag means MAX has no age setting, so COPPA is left unchanged; true or false is
     * passed on to Smaato.
     */
    private void updateAgeRestrictedUser(final MaxAdapterParameters parameters) {
        if(null != parameters) {
            Boolean isAgeRestrictedUser = parameters.isAgeRestrictedUser();
            if ( null != isAgeRestrictedUser) {
                SmaatoSdk.setCoppa(isAgeRestrictedUser);
            }
        }
    }

    private void updateLocationCollectionEnabled(final MaxAdapterParameters parameters) {
        if(null!=parameters) {
            final Map<String, Object> localExtraParameters = parameters.getLocalExtraParameters();
            // Only a Boolean value changes the GPS setting; a missing key, or a value of another
            // type such as the string "true", is ignored.
            final Object isLocationCollectionEnabledObj = localExtraParameters.get( "is_location_collection_enabled" );
            if ( isLocationCollectionEnabledObj instanceof Boolean ) {
                log("Setting location collection enabled: " + isLocationCollectionEnabledObj);
                SmaatoSdk.setGPSEnabled( (Boolean) isLocationCollectionEnabledObj );
            }
        }
    }


    /**
     * Fallback start used by the load methods when the SDK is not running. It reads the same two
     * ids as the other overload and picks the log level the same way, but it builds the config
     * without the logging switch or HTTPS setting.
     */
    private void initialiseSdk(MaxAdapterResponseParameters parameters, Activity activity) {

            // With a null activity, getContext falls back to the application context, and the cast
            // expects that context to be an Application.
            final Application application = (Application) getContext(activity);

            String publisherAppId = parameters.getServerParameters().getString("app_id",null);
            String pubIdCustomParam = parameters.getCustomParameters().getString("sma_pub_id",null);

            log("SmaatoSDK app id found as: " + publisherAppId);
            log("SmaatoSDK custom param pub id found as: " + pubIdCustomParam);

            // A test request selects DEBUG; otherwise only errors are logged.
            Config config = Config.builder()
                    .setLogLevel(parameters.isTesting() ?  LogLevel.DEBUG : LogLevel.ERROR)
                    .build();

            // The custom parameter publisher id takes precedence over the server app id
            if(isValidPublisherId(pubIdCustomParam)) {
                SmaatoSdk.init(application, config, pubIdCustomParam);
            } else if(isValidPublisherId(publisherAppId)) {
                SmaatoSdk.init(application, config, publisherAppId);
            }
    }

    /**
     * Start used by initialize. Unless both an activity and parameters are given, it logs and
     * returns with the SDK unstarted, and initialize still reports completion.
     */
    private void initialiseSdk(final MaxAdapterInitializationParameters params, Activity activity) {

        if(null == activity || null == params) {
            log("SmaatoSDK cannot find app context, failed to initialise SDK");
            return;
        }

        // A missing server or custom bundle gives a null id instead of an exception, and a null id
        // then fails isValidPublisherId below.
        final String publisherAppId = null != params.getServerParameters() ? params.getServerParameters().getString("app_id", null) : null;
        final String pubIdCustomParam = null != params.getCustomParameters() ? params.getCustomParameters().getString("sma_pub_id", null) : null;

        log("SmaatoSDK app id found as: " + publisherAppId);
        log("SmaatoSDK custom param pub id found as: " + pubIdCustomParam + "...");

        // Test requests turn on logging at DEBUG; otherwise logging is off and the level is ERROR.
        // https_only from the server parameters sets HTTPS-only mode, and a missing key reads as
        // false under Bundle.getBoolean.
        Config config = Config.builder()
                .setLogLevel(params.isTesting() ? LogLevel.DEBUG : LogLevel.ERROR)
                .enableLogging(params.isTesting())
                .setHttpsOnly(params.getServerParameters().getBoolean("https_only"))
                .build();

        // The activity was checked above, so this is activity.getApplication().
        final Application application = (Application) getContext(activity);

        // If neither id is valid, SmaatoSdk.init is not called, and later load calls find the SDK
        // not started and report NOT_INITIALIZED.
        if (isValidPublisherId(pubIdCustomParam)) {
            log("SmaatoSDK init with " + pubIdCustomParam);
            SmaatoSdk.init(application, config, pubIdCustomParam);
        } else if (isValidPublisherId(publisherAppId)) {
            log("SmaatoSDK init with: " + publisherAppId);
            SmaatoSdk.init(application, config, publisherAppId);
        }
    }

    /**
     * True when Smaato reports that it has not started or holds a null or empty publisher id; each
     * load method checks this before requesting an ad.
     */
    private boolean isNotInitialised() {
        boolean isSdkInitialised = SmaatoSdk.isSmaatoSdkInitialised();
        String smaSdkPublisherId = SmaatoSdk.getPublisherId();

        return !isSdkInitialised
                || smaSdkPublisherId == null
                || (smaSdkPublisherId != null && smaSdkPublisherId.isEmpty());
    }

    /**
     * Matches an optional minus sign, digits and an optional fractional part. For example, "1234",
     * "-7" and "12.5" match, while "abc" and "12." do not.
     */
    private final Pattern pattern = Pattern.compile("-?\\d+(\\.\\d+)?");

    /**
     * A publisher id counts as valid only if it is non-null, non-empty and fully numeric under the
     * pattern above, so "pub12" is rejected.
     */
    private boolean isValidPublisherId(final String cmpId) {
        if(null != cmpId && !cmpId.isEmpty() && isNumeric(cmpId)){
            return true;
        }

        return false;
    }

    /**
     * matches requires the whole string to fit the pattern, so "12abc" fails even though it starts
     * with digits.
     */
    private boolean isNumeric(String strNum) {
        if (strNum == null) {
            return false;
        }
        return pattern.matcher(strNum).matches();
    }

}
