/*
 * Adapts one AdMob interstitial to the SDK's network-event contract. requestInterstitial stores
 * the caller's listener, builds an InterstitialAd for the adUnitId parameter and attaches an
 * AdListener that relays load, failure, open, click and close events to that listener. It then
 * builds an AdRequest from the extras and starts loading. showAd and isValid read the same
 * interstitialAd field and act only once AdMob reports it loaded, while onDestroy clears both
 * fields.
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
import com.smaato.sdk.interstitial.csm.SMAInterstitialNetworkEvent;
import com.smaato.sdk.interstitial.csm.SMAInterstitialNetworkEventListener;

import java.util.ArrayList;
import java.util.Map;

public class SMAAdMobCSMInterstitialAdapter implements SMAInterstitialNetworkEvent {

    /**
     * Simple class name, used as the log tag for every message in this adapter.
     */
    static final String TAG = SMAAdMobCSMInterstitialAdapter.class.getSimpleName();

    // AdMob Interstitial Ad
    @Nullable
    private InterstitialAd interstitialAd;

    // SMA Listener
    @Nullable
    SMAInterstitialNetworkEventListener smaInterstitialNetworkEventListener;

    @Override
    @SuppressLint("MissingPermission")
    public void requestInterstitial(@NonNull Context context,
                                    @NonNull SMAInterstitialNetworkEventListener smaInterstitialNetworkEventListener,
                                    @NonNull Map<String, String> adRequestParameters,
                                    @NonNull Map<String, Object> adRequestExtras) {
        // Stored before validation so the early failure path and the AdListener callbacks both
        // reach it; the callbacks read this field rather than the parameter, so onDestroy's reset
        // also affects callbacks that arrive later.
        this.smaInterstitialNetworkEventListener = smaInterstitialNetworkEventListener;

        String adUnitId = adRequestParameters.get("adUnitId");
        // A missing or empty adUnitId fails at once: no InterstitialAd is created here and loadAd
        // is never reached.
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, "adUnitId cannot be extracted. Please check your configuration on SPX dashboard.");
            smaInterstitialNetworkEventListener.onAdFailedToLoad();
            return;
        }

        // Setup the ad for loading
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        // The listener is attached before loadAd runs, so the first load result cannot arrive
        // before it is in place.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public final void onAdLoaded() {
                Log.d(TAG, "AdMob interstitial ad loaded.");
                // The outer-class qualifier is needed because inside this anonymous AdListener a
                // bare name would not refer to the adapter's field.
                Objects.onNotNull(SMAAdMobCSMInterstitialAdapter.this.smaInterstitialNetworkEventListener, listener -> listener.onAdLoaded());
            }

            @Override
            public final void onAdFailedToLoad(int errorCode) {
                Log.d(TAG, "AdMob interstitial ad failed to load.");
                // The AdMob error code is dropped; the SDK listener receives only a plain failure
                // signal.
                Objects.onNotNull(SMAAdMobCSMInterstitialAdapter.this.smaInterstitialNetworkEventListener, listener -> listener.onAdFailedToLoad());
            }

            @Override
            public final void onAdOpened() {
                Log.d(TAG, "AdMob interstitial ad opened.");
                Objects.onNotNull(SMAAdMobCSMInterstitialAdapter.this.smaInterstitialNetworkEventListener, listener -> listener.onAdOpened());
            }

            @Override
            public final void onAdClicked() {
                Log.d(TAG, "AdMob interstitial ad clicked.");
                Objects.onNotNull(SMAAdMobCSMInterstitialAdapter.this.smaInterstitialNetworkEventListener, listener -> listener.onAdClicked());
            }

            // Nothing is logged or forwarded for this event.
            @Override
            public final void onAdLeftApplication() {
            }

            @Override
            public final void onAdClosed() {
                Log.d(TAG, "AdMob interstitial ad closed.");
                Objects.onNotNull(SMAAdMobCSMInterstitialAdapter.this.smaInterstitialNetworkEventListener, listener -> listener.onAdClosed());
            }

        });

        // Prepare the ad request
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // Adds a fixed request-agent label to every request built here.
        adRequestBuilder.setRequestAgent("Smaato");

        // Setup Content URL
        Object contentUrlObject = adRequestExtras.get("contentUrl");
        // Any non-null extra is converted with String.valueOf, so a non-String value is passed as
        // its toString text; null or empty text leaves the content URL unset.
        String contentUrl = contentUrlObject == null ? null : String.valueOf(contentUrlObject);
        if (!TextUtils.isEmpty(contentUrl)) {
            adRequestBuilder.setContentUrl(contentUrl);
        }

        setTestDeviceIds(adRequestBuilder, adRequestExtras);

        // Tags for under age of consent and child directed treatment
        Boolean tagForUnderAgeOfConsent = (Boolean) adRequestExtras.get("tagForUnderAgeOfConsent");
        // Both casts throw ClassCastException if an extra holds a non-Boolean value, for example
        // the string "true"; an absent key yields null.
        Boolean tagForChildDirectedTreatment = (Boolean) adRequestExtras.get("tagForChildDirectedTreatment");

        //RequestConfiguration added in AdMob v18.1.0
        try {
            //get builder
            final RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder();

            //UNDER AGE OF CONSENT
            if (tagForUnderAgeOfConsent != null) {
                // This changes the process-wide MobileAds configuration, so the tags also apply to
                // later AdMob requests. Null maps to UNSPECIFIED, true to TRUE and false to FALSE.
                builder.setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent ? RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE : RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE);
            } else {
                builder.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED);
            }

            //TAG FOR CHILD DIRECTED
            if (tagForChildDirectedTreatment != null) {
                builder.setTagForChildDirectedTreatment(tagForChildDirectedTreatment ? RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE : RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE);
            } else {
                builder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED);
            }

            //build the new configuration
            MobileAds.setRequestConfiguration(builder.build());

        } catch (NoClassDefFoundError | NoSuchMethodError exception) {
            // Reached when the running AdMob library lacks RequestConfiguration; the tags then go
            // on this single request instead.
            Log.e(TAG, "RequestConfiguration.Builder was not found, it was added in AdMob version 18.1.0. Using deprecated {@code adRequestBuilder.setTagForUnderAgeOfConsent} and {@code adRequestBuilder.tagForChildDirectedTreatment}", exception);
            if (tagForUnderAgeOfConsent != null) {
                // Legacy integer form of the tag: true gives 1, false gives 0 and an absent value
                // gives -1.
                adRequestBuilder.setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent ? 1 : 0);
            } else {
                adRequestBuilder.setTagForUnderAgeOfConsent(-1);
            }
            // Unlike the consent tag, an absent child-directed value sends nothing in this
            // fallback path.
            if (tagForChildDirectedTreatment != null) {
                adRequestBuilder.tagForChildDirectedTreatment(tagForChildDirectedTreatment);
            }
        }

        // load the ad
        interstitialAd.loadAd(adRequestBuilder.build());
    }

    /**
     * Does nothing if no ad exists or it has not finished loading; no callback reports that
     * nothing was shown.
     */
    @Override
    public void showAd() {
        // Display the ad.
        Objects.onNotNull(interstitialAd, ad -> {
            if (ad.isLoaded()) {
                ad.show();
            }
        });
    }

    @Override
    public void onDestroy() {
        // After this, showAd and isValid see no ad, and events still in flight find no listener to
        // forward to.
        interstitialAd = null;
        smaInterstitialNetworkEventListener = null;
    }

    @NonNull
    @Override
    public String getNetworkName() {
        // Fixed network label reported to the SDK.
        return "AdMob_CSM";
    }

    @Override
    public boolean isValid() {
        // True only between a successful load and onDestroy, or as long as AdMob reports the ad as
        // loaded.
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    /**
     * The purpose of the method is to check if developer provided test device IDs and appended to request builder object
     *
     * @param adRequestBuilder object to set modified testDeviceIds
     * @param adRequestExtras  for retrieving testDeviceIds which is set by developers side
     */
    private static void setTestDeviceIds(@NonNull AdRequest.Builder adRequestBuilder,
                                         @NonNull Map<String, Object> adRequestExtras) {
        Object testDevicesObject = adRequestExtras.get("testDevices");
        // Only an actual java.util.ArrayList is accepted; other List types, such as the result of
        // Arrays.asList, are silently ignored.
        if (testDevicesObject instanceof ArrayList) {
            ArrayList<?> testDeviceIds = (ArrayList<?>) testDevicesObject;
            for (Object testDeviceId : testDeviceIds) {
                // Each element goes through String.valueOf, so a null element is added as the text
                // "null" and a number as its decimal text.
                adRequestBuilder.addTestDevice(String.valueOf(testDeviceId));
            }
        }
    }
}
