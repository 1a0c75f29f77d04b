/*
 * Connects AdMob rewarded video ads to the Smaato rewarded network event interface. A request
 * checks the ad unit id and that the context is an Activity, then builds an AdMob request from
 * local extras. It writes consent and child-directed tags into the global MobileAds configuration,
 * or onto the request itself when that API is absent, and then loads the ad on the UI thread. The
 * Activity, ad and listener are shared fields: a request sets them, showAd and isValid read them,
 * and onDestroy clears them, so a request must come before a show.
 */
package com.smaato.sdk.admob.rewarded.video.csm;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.TextUtils;
import com.smaato.sdk.core.util.Threads;
import com.smaato.sdk.rewarded.csm.SMARewardedNetworkEvent;
import com.smaato.sdk.rewarded.csm.SMARewardedNetworkEventListener;

import java.util.ArrayList;
import java.util.Map;

public class SMAAdMobCSMRewardedAdapter implements SMARewardedNetworkEvent {

    /**
     * Set only when a request passes the Activity check; showAd presents the ad from it.
     */
    private Activity activity;
    /**
     * Replaced by each request that gets past validation, so only the latest ad is shown or
     * checked.
     */
    private RewardedAd rewardedAd;
    /**
     * Every callback reaches this through Objects.onNotNull, so events that arrive after onDestroy
     * are dropped.
     */
    private SMARewardedNetworkEventListener smaRewardedNetworkEventListener;

    private static final String TAG = "SMAAdMobCSMRewardedAdapter";

    /**
     * Any non-null value is turned into text with String.valueOf; an empty result is skipped and
     * leaves the request unchanged.
     */
    private void setContentUrl(AdRequest.Builder adRequestBuilder, Map<String,Object> localExtras) {
        Object contentUrlValue = localExtras.get("contentUrl");
        if (contentUrlValue == null) {
            return;
        }
        String contentUrl = String.valueOf(contentUrlValue);

        if (!TextUtils.isEmpty(contentUrl)) {
            adRequestBuilder.setContentUrl(contentUrl);
        }
    }

    /**
     * Only an ArrayList is honoured; any other collection type is ignored. Each element is
     * stringified, so a null element becomes the text "null".
     */
    private void setTestDeviceIds(AdRequest.Builder adRequestBuilder, Map<String,Object> localExtras) {
        Object testDevices = localExtras.get("testDevices");
        if (testDevices instanceof ArrayList) {
            for (Object device : (ArrayList) testDevices) {
                adRequestBuilder.addTestDevice(String.valueOf(device));
            }
        }
    }

    /**
     * Maps the Boolean to AdMob's integer form: true gives 1, false gives 0, and null gives -1
     * (unspecified). An absent extra therefore overwrites any earlier global value with -1.
     */
    private void setTagForUnderAgeOfConsent(RequestConfiguration.Builder requestConfigBuilder, Boolean tagForUnderAgeOfConsent) {
        final int shouldNotify = 1;
        final int dontNotify = 0;
        if(tagForUnderAgeOfConsent != null) {
            requestConfigBuilder.setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent ? shouldNotify : dontNotify);
        } else {
            requestConfigBuilder.setTagForUnderAgeOfConsent(-1);
        }
    }

    /**
     * Same mapping as the configuration variant, but applied to the single request; it is used
     * only on the fallback path.
     */
    private void setTagForUnderAgeOfConsent(AdRequest.Builder adRequestBuilder, Boolean tagForUnderAgeOfConsent) {
        final int shouldNotify = 1;
        final int dontNotify = 0;
        if(tagForUnderAgeOfConsent != null) {
            adRequestBuilder.setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent ? shouldNotify : dontNotify);
        } else {
            adRequestBuilder.setTagForUnderAgeOfConsent(-1);
        }
    }

    /**
     * Same true/false/null to 1/0/-1 mapping as the under-age tag, written into the global
     * configuration.
     */
    private void setTagForChildDirectedTreatment(RequestConfiguration.Builder requestConfigBuilder, Boolean tagForChildDirectedTreatment) {
        final int shouldNotify = 1;
        final int dontNotify = 0;
        if(tagForChildDirectedTreatment != null) {
            requestConfigBuilder.setTagForChildDirectedTreatment(tagForChildDirectedTreatment ? shouldNotify : dontNotify);
        } else {
            requestConfigBuilder.setTagForChildDirectedTreatment(-1);
        }
    }

    /**
     * The request builder takes a plain boolean here, so null leaves the tag unset instead of
     * writing -1, unlike the other three setters.
     */
    private void setTagForChildDirectedTreatment(AdRequest.Builder adRequestBuilder, Boolean tagForChildDirectedTreatment) {
        if(tagForChildDirectedTreatment != null) {
            adRequestBuilder.tagForChildDirectedTreatment(tagForChildDirectedTreatment);
        }
    }

    /**
     * The AdMob error code is only logged; the listener's failure callback carries no code.
     */
    private RewardedAdLoadCallback createRewardedAdLoadCallback() {
        return new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                Log.d(TAG, "AdMob Rewarded Video ad loaded." );
                Objects.onNotNull(smaRewardedNetworkEventListener, SMARewardedNetworkEventListener::onAdLoaded);
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                Log.d(TAG, String.format("AdMob Rewarded Video ad failed to load. Error code: %d ", errorCode));
                Objects.onNotNull(smaRewardedNetworkEventListener, SMARewardedNetworkEventListener::onAdFailedToLoad);
            }
        };
    }

    /**
     * Attached at show time, not load time. It maps opened to onAdStarted and earned reward to
     * onAdReward, and a failed show to onAdError.
     */
    private RewardedAdCallback createRewardedAdCallback() {
        return new RewardedAdCallback() {
            @Override
            public void onUserEarnedReward(RewardItem reward) {
                Log.d(TAG, "AdMob Rewarded Video ad user earned reward.");
                Objects.onNotNull(smaRewardedNetworkEventListener, SMARewardedNetworkEventListener::onAdReward);
            }

            @Override
            public void onRewardedAdOpened() {
                Log.d(TAG, "AdMob Rewarded Video ad started.");
                Objects.onNotNull(smaRewardedNetworkEventListener, SMARewardedNetworkEventListener::onAdStarted);
            }

            @Override
            public void onRewardedAdClosed() {
                Log.d(TAG, "AdMob Rewarded Video ad closed.");
                Objects.onNotNull(smaRewardedNetworkEventListener, SMARewardedNetworkEventListener::onAdClosed);
            }

            @Override
            public void onRewardedAdFailedToShow(int errorCode) {
                Log.d(TAG, "AdMob Rewarded Video ad failed to show.");
                Objects.onNotNull(smaRewardedNetworkEventListener, SMARewardedNetworkEventListener::onAdError);
            }
        };
    }

    @Override
    public void requestRewardedInterstitial(@NonNull Context context, @NonNull SMARewardedNetworkEventListener eventListener, @NonNull Map<String, String> networkSettings, @NonNull Map<String, Object> localExtras) {
        // Stored before validation, so the field stays set even when the request fails below.
        smaRewardedNetworkEventListener = eventListener;
        final String adUnitId = networkSettings.get("adUnitId");

        // A missing or empty id fails at once, on the caller's thread, before any AdMob call.
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, "adUnitId can not be extracted. Please check your configuration on SPX dashboard.");
            eventListener.onAdFailedToLoad();
            return;
        }

        // Both the RewardedAd constructor and show need an Activity, so any other Context ends the
        // request as a load failure.
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            Log.e(TAG, "Error: Context is not an instance of Activity.");
            eventListener.onAdFailedToLoad();
            return;
        }

        final AdRequest.Builder adRequestBuilder = new AdRequest.Builder()
                .setRequestAgent("Smaato");

        setContentUrl(adRequestBuilder, localExtras);
        setTestDeviceIds(adRequestBuilder, localExtras);

        // A value of any non-Boolean type under these keys makes the cast throw; an absent key
        // yields null.
        final Boolean tagForUnderAgeOfConsent = (Boolean) localExtras.get("tagForUnderAgeOfConsent");
        final Boolean tagForChildDirectedTreatment = (Boolean) localExtras.get("tagForChildDirectedTreatment");

        try {
            // The current global configuration is copied into a builder, so the settings it does
            // not touch are kept. The change applies to every later AdMob request in the process.
            RequestConfiguration.Builder requestConfigBuilder = MobileAds.getRequestConfiguration().toBuilder();
            setTagForUnderAgeOfConsent(requestConfigBuilder, tagForUnderAgeOfConsent);
            setTagForChildDirectedTreatment(requestConfigBuilder, tagForChildDirectedTreatment);
            MobileAds.setRequestConfiguration(requestConfigBuilder.build());
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            // Older AdMob versions lack RequestConfiguration, so the tags go on the ad request instead
            Log.e(TAG, "RequestConfiguration.Builder was not found, it was added in AdMob version 18.1.0. Using deprecated {@code adRequestBuilder.setTagForUnderAgeOfConsent} and {@code adRequestBuilder.tagForChildDirectedTreatment}", e);
            setTagForUnderAgeOfConsent(adRequestBuilder, tagForUnderAgeOfConsent);
            setTagForChildDirectedTreatment(adRequestBuilder, tagForChildDirectedTreatment);
        }

        // A fresh ad object is needed for each request; any earlier one is dropped.
        rewardedAd = new RewardedAd(activity, adUnitId);

        // The load is posted to the UI thread, so this method returns before loading finishes. The
        // outcome arrives later through the load callback.
        Threads.runOnUi(() ->
                rewardedAd.loadAd(
                        adRequestBuilder.build(),
                        createRewardedAdLoadCallback()
                )
        );
    }

    @Override
    public void showAd() {
        // Does nothing if no request has created an ad. If the ad is not loaded yet, it only logs
        // and the listener hears nothing.
        Objects.onNotNull(rewardedAd, rewardedAd -> {
            if (rewardedAd.isLoaded()) {
                rewardedAd.show(activity, createRewardedAdCallback());
            } else {
                Log.d(TAG, "AdMob Rewarded Video ad wasn't loaded yet.");
            }
        });
    }

    @Override
    public void onDestroy() {
        // After this, isValid returns false and showAd does nothing until a new request is made.
        rewardedAd = null;
        activity = null;
        smaRewardedNetworkEventListener = null;
    }

    @NonNull
    @Override
    public String getNetworkName() {
        // A fixed identifier, returned whatever state the adapter is in.
        return "AdMob_CSM";
    }

    @Override
    public boolean isValid() {
        // True only between a successful load and onDestroy or the next request.
        return rewardedAd != null && rewardedAd.isLoaded();
    }
}
