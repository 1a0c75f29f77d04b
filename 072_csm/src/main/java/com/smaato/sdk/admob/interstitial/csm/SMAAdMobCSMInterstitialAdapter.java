/*
 * Adapts an AdMob InterstitialAd to the Smaato interstitial network-event contract.
 * requestInterstitial stores the Smaato listener, reads the ad unit id from the server parameters
 * and builds an AdRequest from the targeting map. It applies the age and child-directed tags
 * through the global RequestConfiguration, or through the AdRequest.Builder when that API is
 * missing at runtime. The AdListener made here forwards AdMob callbacks to whatever listener the
 * field holds at callback time. showAd and isValid need a prior requestInterstitial to have
 * created the ad, and onDestroy clears both fields so later callbacks are no longer forwarded.
 */
package com.smaato.sdk.admob.interstitial.csm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.TextUtils;
import com.smaato.sdk.core.util.Threads;
import com.smaato.sdk.interstitial.csm.SMAInterstitialNetworkEvent;
import com.smaato.sdk.interstitial.csm.SMAInterstitialNetworkEventListener;

import java.util.ArrayList;
import java.util.Map;

public class SMAAdMobCSMInterstitialAdapter implements SMAInterstitialNetworkEvent {

    private static final String TAG = SMAAdMobCSMInterstitialAdapter.class.getSimpleName();

    /**
     * Assigned before loading starts, so a non-null value does not mean the ad is ready; showAd
     * and isValid therefore also check isLoaded.
     */
    @Nullable
    private InterstitialAd interstitialAd;
    /**
     * Read by the AdListener on every callback rather than captured, so clearing it in onDestroy
     * stops forwarding even if AdMob keeps calling back.
     */
    @Nullable
    private SMAInterstitialNetworkEventListener smaInterstitialNetworkEventListener;

    @NonNull
    private AdListener createAdListener() {
        // Each callback logs and then forwards only if the listener field is non-null at that
        // moment; the AdMob error code in onAdFailedToLoad is dropped because the Smaato method
        // takes no arguments.
        return new AdListener() {

            @Override
            public void onAdLoaded() {
                Log.d(TAG, "AdMob interstitial ad loaded.");
                Objects.onNotNull(smaInterstitialNetworkEventListener, SMAInterstitialNetworkEventListener::onAdLoaded);
            }

            @Override
            public void onAdFailedToLoad(int ec) {
                Log.d(TAG, "AdMob interstitial ad failed to load.");
                Objects.onNotNull(smaInterstitialNetworkEventListener, SMAInterstitialNetworkEventListener::onAdFailedToLoad);
            }

            @Override
            public void onAdOpened() {
                Log.d(TAG, "AdMob interstitial ad opened.");
                Objects.onNotNull(smaInterstitialNetworkEventListener, SMAInterstitialNetworkEventListener::onAdOpened);
            }

            @Override
            public void onAdClicked() {
                Log.d(TAG, "AdMob interstitial ad clicked.");
                Objects.onNotNull(smaInterstitialNetworkEventListener, SMAInterstitialNetworkEventListener::onAdClicked);
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                Log.d(TAG, "AdMob interstitial ad closed.");
                Objects.onNotNull(smaInterstitialNetworkEventListener, SMAInterstitialNetworkEventListener::onAdClosed);
            }
        };
    }

    private void setContentUrl(@NonNull AdRequest.Builder adRequestBuilder,
                               @NonNull Map<String, Object> enhancedTargetingMap) {
        final Object contentUrlValue = enhancedTargetingMap.get("contentUrl");
        // Any non-null value is turned into text with String.valueOf, so a non-String object
        // contributes its toString; an empty result is skipped and the request carries no content
        // URL.
        final String contentUrl = contentUrlValue == null ? null : String.valueOf(contentUrlValue);
        if (!TextUtils.isEmpty(contentUrl)) {
            adRequestBuilder.setContentUrl(contentUrl);
        }
    }

    @SuppressWarnings("unchecked")
    private void setTestDeviceIds(@NonNull AdRequest.Builder adRequestBuilder, @NonNull Map<String, Object> enhancedTargetingMap) {
        // Only an ArrayList value is read, and other collection types are ignored; each element
        // goes through String.valueOf, so a null element is added as the text "null".
        final Object deviceIds = enhancedTargetingMap.get("testDevices");
        if (deviceIds instanceof ArrayList) {
            for (Object deviceId : (ArrayList<Object>) deviceIds) {
                adRequestBuilder.addTestDevice(String.valueOf(deviceId));
            }
        }
    }

    /**
     * Maps the nullable flag onto the RequestConfiguration integer tag; for example, Boolean.FALSE
     * becomes 0.
     */
    private void setTagForUnderAgeOfConsent(@NonNull RequestConfiguration.Builder requestConfiguration,
                                            @Nullable Boolean isUnderAge) {
        // true -> 1, false -> 0, unknown -> -1
        if (isUnderAge != null) {
            requestConfiguration.setTagForUnderAgeOfConsent(isUnderAge ? 1 : 0);
        } else {
            requestConfiguration.setTagForUnderAgeOfConsent(-1);
        }
    }

    @Deprecated
    private void setTagForUnderAgeOfConsent(@NonNull AdRequest.Builder adRequestBuilder,
                                            @Nullable Boolean isUnderAge) {
        // true -> 1, false -> 0, unknown -> -1
        if (isUnderAge != null) {
            adRequestBuilder.setTagForUnderAgeOfConsent(isUnderAge ? 1 : 0);
        } else {
            adRequestBuilder.setTagForUnderAgeOfConsent(-1);
        }
    }

    private void setTagForChildDirectedTreatment(@NonNull RequestConfiguration.Builder requestConfiguration,
                                                 @Nullable Boolean tagForChildDirectedTreatment) {
        // true -> 1, false -> 0, unknown -> -1
        if (tagForChildDirectedTreatment != null) {
            requestConfiguration.setTagForChildDirectedTreatment(tagForChildDirectedTreatment ? 1 : 0);
        } else {
            requestConfiguration.setTagForChildDirectedTreatment(-1);
        }
    }

    /**
     * Unlike the RequestConfiguration variant, this one passes the boolean straight through and
     * sets nothing for null.
     */
    @Deprecated
    private void setTagForChildDirectedTreatment(@NonNull AdRequest.Builder adRequestBuilder,
                                                 @Nullable Boolean tagForChildDirectedTreatment) {
        // Left untagged when the value is unknown
        if (tagForChildDirectedTreatment != null) {
            adRequestBuilder.tagForChildDirectedTreatment(tagForChildDirectedTreatment);
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void requestInterstitial(@NonNull Context context,
                                    @NonNull SMAInterstitialNetworkEventListener eventListener,
                                    @NonNull Map<String, String> serverAdUnitParameters,
                                    @NonNull Map<String, Object> enhancedTargetingMap) {
        // Stored before validation so the AdListener created below can reach it; the early failure
        // path calls the parameter directly.
        this.smaInterstitialNetworkEventListener = eventListener;
        final String adUnitId = serverAdUnitParameters.get("adUnitId");
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, "adUnitId cannot be extracted. Please check your configuration on SPX dashboard.");
            // Fails synchronously, before any AdMob object is created or any request is built.
            eventListener.onAdFailedToLoad();
            return;
        }
        final InterstitialAd loadingAd = new InterstitialAd(context);
        // Replaces any ad from an earlier request, so showAd and isValid always refer to the
        // latest attempt.
        interstitialAd = loadingAd;
        loadingAd.setAdUnitId(adUnitId);
        loadingAd.setAdListener(createAdListener());
        final AdRequest.Builder adRequestBuilder = new AdRequest.Builder().setRequestAgent("Smaato");
        setContentUrl(adRequestBuilder, enhancedTargetingMap);
        setTestDeviceIds(adRequestBuilder, enhancedTargetingMap);
        // A missing key gives null, treated as unknown by the tag setters; a non-Boolean value
        // under either key makes this cast throw.
        final Boolean tagForUnderAgeOfConsent = (Boolean) enhancedTargetingMap.get("tagForUnderAgeOfConsent");
        final Boolean tagForChildDirectedTreatment = (Boolean) enhancedTargetingMap.get("tagForChildDirectedTreatment");

        try {
            // Older AdMob versions lack RequestConfiguration; fall back to the deprecated AdRequest.Builder setters
            final RequestConfiguration.Builder requestConfiguration = MobileAds.getRequestConfiguration().toBuilder();
            setTagForUnderAgeOfConsent(requestConfiguration, tagForUnderAgeOfConsent);
            setTagForChildDirectedTreatment(requestConfiguration, tagForChildDirectedTreatment);
            // This configuration is process-wide in MobileAds and affects every later AdMob
            // request, not only this interstitial.
            MobileAds.setRequestConfiguration(requestConfiguration.build());
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(TAG, "RequestConfiguration.Builder was not found, it was added in AdMob version 18.1.0. Using deprecated {@code adRequestBuilder.setTagForUnderAgeOfConsent} and {@code adRequestBuilder.tagForChildDirectedTreatment}", error);
            setTagForUnderAgeOfConsent(adRequestBuilder, tagForUnderAgeOfConsent);
            setTagForChildDirectedTreatment(adRequestBuilder, tagForChildDirectedTreatment);
        }

        // The request is built on the calling thread and only the load is posted to the UI thread;
        // the lambda loads the local loadingAd, not the interstitialAd field.
        Threads.runOnUi(() -> loadingAd.loadAd(adRequestBuilder.build()));
    }

    @Override
    public void showAd() {
        // Does nothing, and sends no callback, when no ad exists or it has not finished loading.
        Objects.onNotNull(interstitialAd, ad -> {
            if (ad.isLoaded()) {
                ad.show();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Drops the references without any call on the ad itself; a load still in flight can
        // finish, but its callbacks find a null listener.
        interstitialAd = null;
        smaInterstitialNetworkEventListener = null;
    }

    @NonNull
    @Override
    public String getNetworkName() {
        return "AdMob_CSM";
    }

    @Override
    public boolean isValid() {
        // True only once AdMob reports the current ad as loaded, matching the condition showAd
        // checks before showing.
        return interstitialAd != null && interstitialAd.isLoaded();
    }
}
