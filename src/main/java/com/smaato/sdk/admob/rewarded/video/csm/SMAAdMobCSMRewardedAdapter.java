/*
 * Connects AdMob rewarded ads to the Smaato rewarded network-event interface.
 * requestRewardedInterstitial checks the ad unit id and Activity, builds an AdRequest, rewrites
 * the app-wide MobileAds request configuration from local extras, then starts the load on the UI
 * thread. The load callback stores the RewardedAd and attaches the full-screen callback, so showAd
 * can only display once a load has succeeded and an Activity was stored. AdMob events are passed
 * on to whichever listener field is set when each callback runs, and onDestroy clears the ad,
 * Activity and listener.
 */
package com.smaato.sdk.admob.rewarded.video.csm;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.TextUtils;
import com.smaato.sdk.core.util.Threads;
import com.smaato.sdk.rewarded.csm.SMARewardedNetworkEvent;
import com.smaato.sdk.rewarded.csm.SMARewardedNetworkEventListener;

import java.util.ArrayList;
import java.util.Map;

public class SMAAdMobCSMRewardedAdapter implements SMARewardedNetworkEvent {

    private static final String TAG = SMAAdMobCSMRewardedAdapter.class.getSimpleName();

    @Nullable
    private RewardedAd rewardedAd;
    @Nullable
    private SMARewardedNetworkEventListener smaRewardedNetworkEventListener;
    @Nullable
    private Activity activity;

    /**
     * Reads "contentUrl" from the given map, which the caller passes as localExtras, and turns any
     * non-null value into text with String.valueOf. A missing, null or empty value leaves the
     * builder without a content URL.
     */
    private void setContentUrl(@NonNull AdRequest.Builder adRequestBuilder, @NonNull Map<String, Object> serverExtras) {
        Object contentUrlObj = serverExtras.get("contentUrl");
        String contentUrl = contentUrlObj == null ? null : String.valueOf(contentUrlObj);

        if (!TextUtils.isEmpty(contentUrl)) {
            adRequestBuilder.setContentUrl(contentUrl);
        }
    }

    /**
     * Only a value that is an ArrayList is applied. A missing value or any other list type keeps
     * the test device ids already in the configuration the builder was copied from.
     */
    private void setTestDeviceIds(@NonNull RequestConfiguration.Builder configurationBuilder, @NonNull Map<String, Object> serverExtras) {
        Object testDevicesObj = serverExtras.get("testDevices");
        if (testDevicesObj instanceof ArrayList<?>) {
            configurationBuilder.setTestDeviceIds((ArrayList<String>) testDevicesObj);
        }
    }

    /**
     * Null maps to UNSPECIFIED rather than being skipped. Because the builder starts from the
     * current global configuration, a request without this extra resets any earlier true or false
     * setting.
     */
    private void setTagForUnderAgeOfConsent(@NonNull RequestConfiguration.Builder configurationBuilder, @Nullable Boolean tagForUnderAgeOfConsent) {
        if (tagForUnderAgeOfConsent != null) {
            configurationBuilder.setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent ? RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE : RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE);
        } else {
            configurationBuilder.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED);
        }
    }

    /**
     * Same mapping as the under-age tag: null writes UNSPECIFIED over any previous global value.
     */
    private void setTagForChildDirectedTreatment(@NonNull RequestConfiguration.Builder configurationBuilder, @Nullable Boolean tagForChildDirectedTreatment) {
        if (tagForChildDirectedTreatment != null) {
            configurationBuilder.setTagForChildDirectedTreatment(tagForChildDirectedTreatment ? RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE : RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE);
        } else {
            configurationBuilder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED);
        }
    }

    /**
     * onAdLoaded stores the ad before notifying the listener, so isValid is already true and
     * showAd can display the ad when the listener reacts. The full-screen callback is attached
     * here, before any show, so impression and dismissal events reach this adapter.
     */
    @NonNull
    private RewardedAdLoadCallback createRewardedAdLoadCallback() {
        return new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                SMAAdMobCSMRewardedAdapter.this.rewardedAd = rewardedAd;
                rewardedAd.setFullScreenContentCallback(createFullScreenContentCallback());
                Log.d(TAG, "AdMob Rewarded Video ad loaded.");
                Objects.onNotNull(smaRewardedNetworkEventListener, SMARewardedNetworkEventListener::onAdLoaded);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Clearing the stored ad makes isValid return false after a failed load.
                SMAAdMobCSMRewardedAdapter.this.rewardedAd = null;
                Log.d(TAG, String.format("AdMob Rewarded Video ad failed to load: %s ", loadAdError));
                Objects.onNotNull(smaRewardedNetworkEventListener, SMARewardedNetworkEventListener::onAdFailedToLoad);
            }
        };
    }

    /**
     * The reward item's amount and type are not passed on; the listener only learns that a reward
     * was earned.
     */
    @NonNull
    private OnUserEarnedRewardListener createRewardedAdCallback() {
        return new OnUserEarnedRewardListener() {

            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                Log.d(TAG, "AdMob Rewarded Video ad user earned reward.");
                Objects.onNotNull(smaRewardedNetworkEventListener, SMARewardedNetworkEventListener::onAdReward);
            }
        };
    }

    /**
     * The listener is stored first so that the load callbacks created later can reach it. A
     * missing or empty ad unit id, or a Context that is not an Activity, reports a failed load
     * synchronously and returns before anything is stored or requested.
     */
    @Override
    public void requestRewardedInterstitial(@NonNull Context context, @NonNull SMARewardedNetworkEventListener smaRewardedNetworkEventListener, @NonNull Map<String, String> serverExtras, @NonNull Map<String, Object> localExtras) {
        this.smaRewardedNetworkEventListener = smaRewardedNetworkEventListener;
        String adUnitId;
        if (TextUtils.isEmpty(adUnitId = serverExtras.get("adUnitId"))) {
            Log.e(TAG, "adUnitId can not be extracted. Please check your configuration on SPX dashboard.");
            smaRewardedNetworkEventListener.onAdFailedToLoad();
            return;
        }
        if (!(context instanceof Activity)) {
            Log.e(TAG, "Error: Context is not an instance of Activity.");
            smaRewardedNetworkEventListener.onAdFailedToLoad();
            return;
        }
        activity = (Activity) context;
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder().setRequestAgent("Smaato");
        setContentUrl(adRequestBuilder, localExtras);

        // A value of any type other than Boolean under these keys throws ClassCastException here.
        Boolean tagForUnderAgeOfConsent = (Boolean) localExtras.get("tagForUnderAgeOfConsent");
        Boolean tagForChildDirectedTreatment = (Boolean) localExtras.get("tagForChildDirectedTreatment");

        // The updated configuration is set globally through MobileAds, so it also applies to later
        // AdMob requests made elsewhere in the app.
        RequestConfiguration.Builder configurationBuilder = MobileAds.getRequestConfiguration().toBuilder();
        setTagForUnderAgeOfConsent(configurationBuilder, tagForUnderAgeOfConsent);
        setTagForChildDirectedTreatment(configurationBuilder, tagForChildDirectedTreatment);
        setTestDeviceIds(configurationBuilder, localExtras);

        MobileAds.setRequestConfiguration(configurationBuilder.build());
        // The request is built and the load started inside the lambda posted to the UI thread, so
        // this method returns before any load callback fires.
        Threads.runOnUi(() -> RewardedAd.load(context, adUnitId, adRequestBuilder.build(), createRewardedAdLoadCallback()));
    }

    @Override
    public void showAd() {
        // These branches only log. The listener gets no event, so a caller that shows too early
        // hears nothing back.
        if (rewardedAd == null) {
            Log.d(TAG, "AdMob Rewarded Video ad wasn't loaded yet.");
        } else if (activity == null) {
            Log.d(TAG, "AdMob Rewarded Video cannot be shown: No activity provided");
        } else {
            rewardedAd.show(activity, createRewardedAdCallback());
        }
    }

    @Override
    public void onDestroy() {
        // After this, any pending AdMob callback finds a null listener field and has nothing to
        // forward to.
        rewardedAd = null;
        activity = null;
        smaRewardedNetworkEventListener = null;
    }

    @NonNull
    @Override
    public String getNetworkName() {
        return "AdMob_CSM";
    }

    /**
     * True from a successful load until dismissal, a failed load or onDestroy. A failed show does
     * not clear the ad, so the result stays true.
     */
    @Override
    public boolean isValid() {
        return rewardedAd != null;
    }

    @NonNull
    public FullScreenContentCallback createFullScreenContentCallback() {
        return new FullScreenContentCallback() {

            @Override
            public void onAdImpression() {
                Log.d(TAG, "AdMob Rewarded Video ad started.");
                Objects.onNotNull(smaRewardedNetworkEventListener, SMARewardedNetworkEventListener::onAdStarted);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // The ad is cleared once it is dismissed, so a second showAd call only logs
                // "wasn't loaded", and a new request is needed before another show.
                SMAAdMobCSMRewardedAdapter.this.rewardedAd = null;
                Log.d(TAG, "AdMob Rewarded Video ad closed.");
                Objects.onNotNull(smaRewardedNetworkEventListener, SMARewardedNetworkEventListener::onAdClosed);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                // The ad stays stored and the listener is told of the error.
                Log.d(TAG, String.format("AdMob Rewarded Video ad failed to show: %s", adError));
                Objects.onNotNull(smaRewardedNetworkEventListener, SMARewardedNetworkEventListener::onAdError);
            }
        };
    }
}
