/*
 * Adapts a Google Mobile Ads AdView banner to the Smaato banner network-event interface.
 * requestBanner reads the ad unit id and size from parameters, builds an AdView and an AdRequest
 * from localExtras, and starts the load. The AdView's listener forwards load, failure and open
 * events to the stored listener field. onDestroy clears both adView and that field, so callbacks
 * that arrive after it find a null listener and are dropped.
 */
package com.smaato.sdk.admob.banner.csm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.smaato.sdk.banner.csm.SMABannerNetworkEvent;
import com.smaato.sdk.banner.csm.SMABannerNetworkEventListener;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.TextUtils;

import java.util.ArrayList;
import java.util.Map;

public class SMAAdMobCSMBannerAdapter implements SMABannerNetworkEvent {

    static final String TAG = SMAAdMobCSMBannerAdapter.class.getSimpleName();

    /**
     * Replaced by each requestBanner call and set to null by onDestroy.
     */
    @Nullable
    AdView adView;

    /**
     * Read by the AdListener callbacks instead of the captured parameter, so that clearing it in
     * onDestroy silences late events.
     */
    @Nullable
    SMABannerNetworkEventListener smaBannerNetworkEventListener;

    @SuppressLint("MissingPermission")
    @Override
    public void requestBanner(@NonNull Context applicationContext,
                              @NonNull final SMABannerNetworkEventListener listener,
                              @NonNull Map<String, String> parameters,
                              @NonNull Map<String, Object> localExtras) {
        // Stored before validation, so the field is set even when the request fails early below.
        this.smaBannerNetworkEventListener = listener;

        final String adUnitId = parameters.get("adUnitId");
        final String widthParameter = parameters.get("width");
        final String heightParameter = parameters.get("height");

        // A null or empty ad unit id reports failure synchronously and returns before any AdView
        // is created.
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, "adUnitId cannot be extracted. Please check your configuration on SPX dashboard.");
            listener.onAdFailedToLoad();
            return;
        }

        if (TextUtils.isEmpty(widthParameter) || TextUtils.isEmpty(heightParameter)) {
            Log.e(TAG, "width/height cannot be extracted. Please check your configuration on SPX dashboard.");
            listener.onAdFailedToLoad();
            return;
        }

        // The strings go straight to AdSize: "320" and "50" give a 320x50 size. A non-numeric
        // value such as "320dp" makes parseInt throw NumberFormatException.
        final int width = Integer.parseInt(widthParameter);
        final int height = Integer.parseInt(heightParameter);
        final AdSize adSize = new AdSize(width, height);

        adView = new AdView(applicationContext);
        adView.setAdListener(new AdListener() {
            @Override
            public final void onAdLoaded() {
                // onDestroy can null adView while a load is in flight, and that case is reported
                // as a failure rather than a load.
                if (adView == null) {
                    Log.e(TAG, "AdMob banner ad view is null.");
                    Objects.onNotNull(smaBannerNetworkEventListener, SMABannerNetworkEventListener::onAdFailedToLoad);
                    return;
                }
                Log.d(TAG, "AdMob banner ad loaded.");
                Objects.onNotNull(smaBannerNetworkEventListener, listener -> listener.onAdLoaded(adView));
            }

            @Override
            public final void onAdFailedToLoad(int errorCode) {
                Log.d(TAG, "AdMob banner ad failed to load.");
                Objects.onNotNull(smaBannerNetworkEventListener, SMABannerNetworkEventListener::onAdFailedToLoad);
            }

            @Override
            public final void onAdOpened() {
                Log.d(TAG, "AdMob banner ad opened.");
                // Opening an ad, such as a tap that shows an overlay, is reported to Smaato as a
                // click.
                Objects.onNotNull(smaBannerNetworkEventListener, SMABannerNetworkEventListener::onAdClicked);
            }
        });

        adView.setAdUnitId(adUnitId);
        adView.setAdSize(adSize);

        final AdRequest.Builder adRequestBuilder = new AdRequest.Builder().setRequestAgent("Smaato");

        final Object contentUrlValue = localExtras.get("contentUrl");
        // Any non-null object is turned into text by String.valueOf. An empty result is not set on
        // the request.
        final String contentUrl = contentUrlValue == null ? null : String.valueOf(contentUrlValue);
        if (!TextUtils.isEmpty(contentUrl)) {
            adRequestBuilder.setContentUrl(contentUrl);
        }

        setTestDeviceIds(adRequestBuilder, localExtras);

        // Absent keys give null, which maps to the unspecified tags below. A value that is not a
        // Boolean makes the cast throw ClassCastException.
        final Boolean isUnderAgeOfConsent = (Boolean) localExtras.get("tagForUnderAgeOfConsent");
        final Boolean isChildDirected = (Boolean) localExtras.get("tagForChildDirectedTreatment");

        try {
            // Changes the process-wide MobileAds configuration, so these tags also apply to later
            // requests. The explicit unspecified values keep a tag from an earlier request from
            // carrying over.
            final RequestConfiguration.Builder requestConfigurationBuilder = MobileAds.getRequestConfiguration().toBuilder();
            if (isUnderAgeOfConsent != null) {
                requestConfigurationBuilder.setTagForUnderAgeOfConsent(isUnderAgeOfConsent ? RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE : RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE);
            } else {
                requestConfigurationBuilder.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED);
            }
            if (isChildDirected != null) {
                requestConfigurationBuilder.setTagForChildDirectedTreatment(isChildDirected ? RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE : RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE);
            } else {
                requestConfigurationBuilder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED);
            }
            MobileAds.setRequestConfiguration(requestConfigurationBuilder.build());
        } catch (NoClassDefFoundError | NoSuchMethodError exception) {
            Log.e(TAG, "RequestConfiguration.Builder was not found, it was added in AdMob version 18.1.0."
                    + " Using deprecated {@code adRequestBuilder.setTagForUnderAgeOfConsent}"
                    + " and {@code adRequestBuilder.tagForChildDirectedTreatment}", exception);

            if (isUnderAgeOfConsent != null) {
                adRequestBuilder.setTagForUnderAgeOfConsent(isUnderAgeOfConsent ? 1 : 0);
            } else {
                adRequestBuilder.setTagForUnderAgeOfConsent(-1 /* RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED */);
            }
            if (isChildDirected != null) {
                adRequestBuilder.tagForChildDirectedTreatment(isChildDirected);
            }
        }
        final AdRequest adRequest = adRequestBuilder.build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onDestroy() {
        // The field is cleared inside the lambda so that a pending onAdLoaded sees null and
        // reports failure.
        Objects.onNotNull(adView, adView -> {
            adView.destroy();
            this.adView = null;
        });
        smaBannerNetworkEventListener = null;
    }

    @NonNull
    @Override
    public String getNetworkName() {
        return "AdMob_CSM";
    }

    @SuppressWarnings("unchecked")
    private static void setTestDeviceIds(@NonNull final AdRequest.Builder adRequestBuilder, @NonNull final Map<String, Object> localExtras) {
        final Object testDevicesObject = localExtras.get("testDevices");
        if (testDevicesObject instanceof ArrayList) {
            for (final Object testDeviceId : (ArrayList) testDevicesObject) {
                adRequestBuilder.addTestDevice(String.valueOf(testDeviceId));
            }
        }
    }
}
