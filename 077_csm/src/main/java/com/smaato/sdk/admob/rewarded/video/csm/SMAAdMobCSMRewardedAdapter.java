/*
 * Adapts the Google Mobile Ads rewarded API to Smaato's rewarded network-event interface.
 * requestRewardedInterstitial stores the listener and the Activity, builds an AdRequest from
 * server and user parameters, applies the consent and child-directed tags, then starts a load
 * whose callbacks are forwarded to the listener. showAd later displays the loaded ad on the stored
 * Activity and forwards open, close and reward events. onDestroy clears all three shared fields,
 * so later callbacks notify no one and isValid returns false; a request must come before showAd
 * for anything to appear.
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

    /**
     * Holds the ad from the latest request; each request replaces it, and it is null before the
     * first request and after onDestroy.
     */
    @Nullable
    public RewardedAd rewardedAd;
    @Nullable
    public SMARewardedNetworkEventListener smaRewardedNetworkEventListener;
    /**
     * Kept from the request because showAd needs it to present the ad; stays unchanged if the
     * request fails before the cast below.
     */
    @Nullable
    public Activity activity;

    @Override
    public void requestRewardedInterstitial(@NonNull final Context context, @NonNull final SMARewardedNetworkEventListener smaNativeNetworkEventListener, @NonNull final Map<String, String> parametersMap, @NonNull final Map<String, Object> userParametersMap) {
        // Stored in the field because the asynchronous load callbacks read it there, which lets
        // onDestroy silence them by clearing it.
        this.smaRewardedNetworkEventListener = smaNativeNetworkEventListener;

        final String adMobAdUnit = parametersMap.get("adUnitId");
        // A missing or empty adUnitId fails at once, before any RewardedAd is created, so isValid
        // keeps reporting the previous ad.
        if (TextUtils.isEmpty(adMobAdUnit)) {
            Log.e("SMAAdMobCSMRewardedAdapter", "adUnitId can not be extracted. Please check your configuration on SPX dashboard.");
            smaNativeNetworkEventListener.onAdFailedToLoad();
            return;
        }

        // An application or service Context is rejected here, since the stored value is later
        // passed to show.
        if (!(context instanceof Activity)) {
            Log.e("SMAAdMobCSMRewardedAdapter", "Error: Context is not an instance of Activity.");
            smaNativeNetworkEventListener.onAdFailedToLoad();
            return;
        }
        activity = (Activity) context;

        final AdRequest.Builder adRequestBuilder = new AdRequest.Builder()
                .setRequestAgent("Smaato");

        final Object contentUrlValue = userParametersMap.get("contentUrl");
        // Any non-null value is accepted and turned into text with String.valueOf.
        final String contentUrl = contentUrlValue == null ? null : String.valueOf(contentUrlValue);
        if (!TextUtils.isEmpty(contentUrl)) {
            adRequestBuilder.setContentUrl(contentUrl);
        }

        final Object testDevices =  userParametersMap.get("testDevices");
        // Only an ArrayList is read; any other collection type is ignored without a log, and each
        // element is added as its String.valueOf text.
        if (testDevices instanceof ArrayList<?>) {
            for (final Object testDevice : (ArrayList<?>) testDevices) {
                adRequestBuilder.addTestDevice(String.valueOf(testDevice));
            }
        }

        // Each value must be a Boolean or absent; another type, such as the string "true", throws
        // ClassCastException out of this method.
        final Boolean tagForUnderAgeOfConsent = (Boolean) userParametersMap.get("tagForUnderAgeOfConsent");
        final Boolean tagForChildDirectedTreatment = (Boolean) userParametersMap.get("tagForChildDirectedTreatment");

        // starting from v18.1.0 of AdMob, tagForUnderAgeOfConsent and tagForChildDirectedTreatment
        // are deprecated.
        // Instead RequestConfiguration.Builder is used
        try {
            // Starts from the current global configuration so unrelated settings survive, but the
            // result is process-wide and affects every later AdMob request.
            final RequestConfiguration.Builder requestConfigurationBuilder = MobileAds.getRequestConfiguration().toBuilder();
            if (tagForUnderAgeOfConsent != null) {
                requestConfigurationBuilder.setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent ? RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE : RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE);
            } else {
                // An absent flag resets the global tag to unspecified instead of keeping a value
                // set by an earlier request.
                requestConfigurationBuilder.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED);
            }
            if (tagForChildDirectedTreatment != null) {
                requestConfigurationBuilder.setTagForChildDirectedTreatment(tagForChildDirectedTreatment ? RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE : RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE);
            } else {
                requestConfigurationBuilder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED);
            }
            MobileAds.setRequestConfiguration(requestConfigurationBuilder.build());
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e("SMAAdMobCSMRewardedAdapter", "RequestConfiguration.Builder was not found, it was added in AdMob version 18.1.0. Using deprecated {@code adRequestBuilder.setTagForUnderAgeOfConsent} and {@code adRequestBuilder.tagForChildDirectedTreatment}", e);
            if (tagForUnderAgeOfConsent != null) {
                adRequestBuilder.setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent ? 1 : 0);
            } else {
                // Maps true to 1, false to 0 and absent to -1; the child-directed tag is simply
                // left unset when absent.
                adRequestBuilder.setTagForUnderAgeOfConsent(-1);
            }

            if (tagForChildDirectedTreatment != null) {
                adRequestBuilder.tagForChildDirectedTreatment(tagForChildDirectedTreatment);
            }
        }

        // A fresh RewardedAd is created each time, replacing the previous one before its load
        // result is known.
        rewardedAd = new RewardedAd(activity, adMobAdUnit);
        rewardedAd.loadAd(adRequestBuilder.build(), new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                Log.d("SMAAdMobCSMRewardedAdapter", "AdMob Rewarded Video ad loaded.");
                Objects.onNotNull(smaRewardedNetworkEventListener, SMARewardedNetworkEventListener::onAdLoaded);
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                Log.d("SMAAdMobCSMRewardedAdapter", String.format("AdMob Rewarded Video ad failed to load. Error code: %d ", errorCode));
                Objects.onNotNull(smaRewardedNetworkEventListener, SMARewardedNetworkEventListener::onAdFailedToLoad);
            }
        });
    }

    @Override
    public void showAd() {
        // Does nothing without a request or after onDestroy; if the ad is still loading it only
        // logs, and the listener is not told.
        Objects.onNotNull(rewardedAd, adMobRewardedAd -> {
            if (adMobRewardedAd.isLoaded()) {
                adMobRewardedAd.show(activity, new RewardedAdCallback() {
                    @Override
                    public void onRewardedAdOpened() {
                        Log.d("SMAAdMobCSMRewardedAdapter", "AdMob Rewarded Video ad started.");
                        Objects.onNotNull(smaRewardedNetworkEventListener, SMARewardedNetworkEventListener::onAdStarted);
                    }

                    @Override
                    public void onRewardedAdClosed() {
                        Log.d("SMAAdMobCSMRewardedAdapter", "AdMob Rewarded Video ad closed.");
                        Objects.onNotNull(smaRewardedNetworkEventListener, SMARewardedNetworkEventListener::onAdClosed);
                    }

                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem reward) {
                        Log.d("SMAAdMobCSMRewardedAdapter", "AdMob Rewarded Video ad user earned reward.");
                        Objects.onNotNull(smaRewardedNetworkEventListener, SMARewardedNetworkEventListener::onAdReward);
                    }

                    @Override
                    public void onRewardedAdFailedToShow(int errorCode) {
                        // A show failure is only logged, so the listener receives neither a start
                        // nor a close event.
                        Log.d("SMAAdMobCSMRewardedAdapter", "AdMob Rewarded Video ad failed to show.");
                    }
                });
            } else {
                Log.d("SMAAdMobCSMRewardedAdapter", "AdMob Rewarded Video ad wasn't loaded yet.");
            }
        });
    }

    @Override
    public void onDestroy() {
        // Clearing the listener stops pending load or show callbacks from reaching it.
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
        // True only between a successful load and the next request or onDestroy.
        return rewardedAd != null && rewardedAd.isLoaded();
    }
}
