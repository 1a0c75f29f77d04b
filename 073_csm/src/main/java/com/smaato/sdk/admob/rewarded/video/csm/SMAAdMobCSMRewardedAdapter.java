/*
 * Connects a Smaato rewarded-ad network event to the Google Mobile Ads RewardedAd API.
 * requestRewardedInterstitial checks the ad unit id and the Context, then builds an AdRequest from
 * the extras. It applies the consent tags and starts a load whose callbacks report to the stored
 * listener. showAd is meant to follow a finished load: it shows only when the RewardedAd reports
 * isLoaded, and it uses the Activity saved during the request. onDestroy clears the shared ad,
 * Activity and listener fields, after which isValid returns false.
 */
package com.smaato.sdk.admob.rewarded.video.csm;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.TextUtils;
import com.smaato.sdk.rewarded.csm.SMARewardedNetworkEvent;
import com.smaato.sdk.rewarded.csm.SMARewardedNetworkEventListener;

import java.util.ArrayList;
import java.util.Map;

public class SMAAdMobCSMRewardedAdapter implements SMARewardedNetworkEvent {

    static final String TAG = SMAAdMobCSMRewardedAdapter.class.getSimpleName();

    /**
     * Set only after the ad unit id and Activity checks pass, so it stays null after an early
     * failure and isValid stays false.
     */
    @Nullable private RewardedAd rewardedAd;
    /**
     * Stored before any check, so the listener is kept even when the request fails early.
     * Callbacks read this field when they fire instead of capturing it, so nulling it in onDestroy
     * reaches callbacks that arrive later.
     */
    @Nullable SMARewardedNetworkEventListener smaRewardedNetworkEventListener;
    /**
     * The Activity the ad is created with; showAd reuses it, so a show relies on an earlier
     * request that passed the Activity check.
     */
    @Nullable private Activity activity;

    @Override
    public void requestRewardedInterstitial(@NonNull Context context,
                                            @NonNull SMARewardedNetworkEventListener smaRewardedNetworkEventListener,
                                            @NonNull Map<String, String> params,
                                            @NonNull Map<String, Object> objectExtras) {

        this.smaRewardedNetworkEventListener = smaRewardedNetworkEventListener;
        final String adUnitId;
        // A null or empty "adUnitId" in params ends the request with onAdFailedToLoad, before any
        // AdMob call.
        if (TextUtils.isEmpty(adUnitId = params.get("adUnitId"))) {
            Log.e(TAG, "adUnitId can not be extracted. Please check your configuration on SPX dashboard.");
            smaRewardedNetworkEventListener.onAdFailedToLoad();
            return;
        }

        // RewardedAd is built from an Activity here, so an application Context is reported as a
        // load failure instead of being cast.
        if (!(context instanceof Activity)) {
            Log.e(TAG, "Error: Context is not an instance of Activity.");
            smaRewardedNetworkEventListener.onAdFailedToLoad();
            return;
        }

        activity = (Activity) context;

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder()
            .setRequestAgent("Smaato");

        final Object contentUrlValue = objectExtras.get("contentUrl");
        // Any non-null extra is turned into text with String.valueOf, so a Uri object is passed as
        // its string form; an empty result is skipped.
        final String contentUrl = contentUrlValue == null ? null : String.valueOf(contentUrlValue);
        if (!TextUtils.isEmpty(contentUrl)) {
            adRequestBuilder.setContentUrl(contentUrl);
        }

        setTestDeviceIds(adRequestBuilder, objectExtras);

        // A value under either key that is not a Boolean throws ClassCastException here, before
        // any load starts.
        final Boolean isUnderAgeOfConsent = (Boolean) objectExtras.get("tagForUnderAgeOfConsent");
        final Boolean isChildDirected = (Boolean) objectExtras.get("tagForChildDirectedTreatment");
        try {
            // Starts from the current process-wide configuration so its other settings are kept.
            // true maps to 1, false to 0 and a missing extra to -1, so a tag left by an earlier
            // request is reset rather than carried over.
            RequestConfiguration.Builder requestConfigurationBuilder = MobileAds.getRequestConfiguration().toBuilder();
            if (isUnderAgeOfConsent != null) {
                requestConfigurationBuilder.setTagForUnderAgeOfConsent(isUnderAgeOfConsent ? 1 : 0);
            } else {
                requestConfigurationBuilder.setTagForUnderAgeOfConsent(-1);
            }
            if (isChildDirected != null) {
                requestConfigurationBuilder.setTagForChildDirectedTreatment(isChildDirected ? 1 : 0);
            } else {
                requestConfigurationBuilder.setTagForChildDirectedTreatment(-1);
            }
            MobileAds.setRequestConfiguration(requestConfigurationBuilder.build());
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(TAG, "RequestConfiguration.Builder was not found, it was added in AdMob version 18.1.0. Using deprecated {@code adRequestBuilder.setTagForUnderAgeOfConsent} and {@code adRequestBuilder.tagForChildDirectedTreatment}", error);
            // Fallback for AdMob version < 18.1.0
            if (isUnderAgeOfConsent != null) {
                adRequestBuilder.setTagForUnderAgeOfConsent(isUnderAgeOfConsent ? 1 : 0);
            } else {
                adRequestBuilder.setTagForUnderAgeOfConsent(-1);
            }
            if (isChildDirected != null) {
                adRequestBuilder.tagForChildDirectedTreatment(isChildDirected);
            }
        }
        // Replaces the reference from any earlier request, so only the newest ad can be shown or
        // checked by isValid.
        rewardedAd = new RewardedAd(activity, adUnitId);
        rewardedAd.loadAd(adRequestBuilder.build(), new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                Log.d(TAG, "AdMob Rewarded Video ad loaded.");
                Objects.onNotNull(SMAAdMobCSMRewardedAdapter.this.smaRewardedNetworkEventListener, SMARewardedNetworkEventListener::onAdLoaded);
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                String errorMessage = String.format("AdMob Rewarded Video ad failed to load. Error code: %d ", errorCode);
                Log.d(TAG, errorMessage);
                Objects.onNotNull(SMAAdMobCSMRewardedAdapter.this.smaRewardedNetworkEventListener, SMARewardedNetworkEventListener::onAdFailedToLoad);
            }
        });
    }

    @Override
    public void showAd() {
        Objects.onNotNull(rewardedAd, rewardedAd -> {
                if (rewardedAd.isLoaded()) {
                    // Reward, open and close events are forwarded, and each one reads the listener
                    // field at the moment it fires.
                    rewardedAd.show(activity, new RewardedAdCallback() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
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
                        }
                    });
                } else {
                    // An ad that has not finished loading is neither shown nor reported to the
                    // listener.
                    Log.d(TAG, "AdMob Rewarded Video ad wasn't loaded yet.");
                }
        });
    }

    @Override
    public void onDestroy() {
        // With rewardedAd cleared, isValid returns false until a new request succeeds.
        rewardedAd = null;
        activity = null;
        smaRewardedNetworkEventListener = null;
    }

    @NonNull
    @Override
    public String getNetworkName() {
        return "AdMob_CSM";
    }

    @Override
    public boolean isValid() {
        // True only once a request got past its checks and AdMob reports the ad as loaded.
        return (rewardedAd != null && rewardedAd.isLoaded()) ? true : false;
    }

    /**
     * Only an ArrayList under "testDevices" is read, and other list types are ignored. Each
     * element goes through String.valueOf, so a null element is added as "null".
     */
    private static void setTestDeviceIds(@NonNull AdRequest.Builder adRequestBuilder, @NonNull Map<String, Object> objectExtras) {
        final Object testDevicesObject;
        if ((testDevicesObject = objectExtras.get("testDevices")) instanceof ArrayList) {
            for (Object testDeviceId : (ArrayList) testDevicesObject) {
                adRequestBuilder.addTestDevice(String.valueOf(testDeviceId));
            }
        }
    }
}
