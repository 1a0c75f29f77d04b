/*
 * Bridges a Smaato banner network event to an AdMob banner. requestBanner reads the ad unit id and
 * size from the string extras, builds an AdView and an AdRequest from the object extras, and loads
 * it on the UI thread. The AdMob callbacks from createAdListener are forwarded to the stored
 * SMABannerNetworkEventListener, and an AdMob "opened" event is reported as a click. The
 * child-directed and under-age tags go through the process-wide MobileAds RequestConfiguration,
 * with a fallback to the deprecated AdRequest.Builder setters when that API is missing at runtime.
 * requestBanner sets the adView and listener fields and onDestroy clears them, which turns later
 * callbacks into no-ops.
 */
package com.smaato.sdk.admob.banner.csm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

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
import com.smaato.sdk.core.util.Threads;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class SMAAdMobCSMBannerAdapter implements SMABannerNetworkEvent {

    private static final String TAG = "SMAAdMobCSMBannerAdapter";

    /**
     * Each requestBanner call that passes validation replaces this view, and onDestroy nulls it;
     * the AdMob callbacks read it when they fire.
     */
    private AdView adView;
    /**
     * Every callback reaches this listener through Objects.onNotNull, so once onDestroy has
     * cleared it, AdMob events are silently dropped.
     */
    private SMABannerNetworkEventListener smaBannerNetworkEventListener;

    private AdListener createAdListener() {
        return new AdListener() {
            @Override
            public void onAdLoaded() {
                // The view may already be gone if onDestroy ran before AdMob finished loading, so
                // a null view is reported as a failure and never passed on.
                if (adView == null) {
                    Log.e(TAG, "AdMob banner ad view is null.");
                    Objects.onNotNull(smaBannerNetworkEventListener, listener -> {
                        listener.onAdFailedToLoad();
                    });
                    return;
                }

                Log.d(TAG, "AdMob banner ad loaded.");
                Objects.onNotNull(smaBannerNetworkEventListener, listener -> {
                    listener.onAdLoaded(adView);
                });
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.d(TAG, "AdMob banner ad failed to load.");
                Objects.onNotNull(smaBannerNetworkEventListener, listener -> {
                    listener.onAdFailedToLoad();
                });
            }

            @Override
            public void onAdOpened() {
                Log.d(TAG, "AdMob banner ad opened.");
                Objects.onNotNull(smaBannerNetworkEventListener, listener -> {
                    listener.onAdClicked();
                });
            }
        };
    }

    private void setContentUrl(AdRequest.Builder adRequestBuilder, Map<String, Object> localExtras) {
        // The extra may be any object and is stringified, so a URI object becomes its text form; a
        // missing or empty value leaves the request without a content URL.
        Object contentUrlObj = localExtras.get("contentUrl");
        String contentUrl = contentUrlObj == null ? null : String.valueOf(contentUrlObj);
        if (!TextUtils.isEmpty(contentUrl)) {
            adRequestBuilder.setContentUrl(contentUrl);
        }
    }

    private void setTestDeviceIds(AdRequest.Builder adRequestBuilder, Map<String, Object> localExtras) {
        Object mediationTestDeviceListObj = localExtras.get("testDevices");
        // Only an ArrayList is read, so a test device list of another List type is ignored; each
        // element is stringified and added as a test device.
        if (mediationTestDeviceListObj instanceof ArrayList) {
            Iterator<?> iterator = ((ArrayList) mediationTestDeviceListObj).iterator();
            while (iterator.hasNext()) {
                adRequestBuilder.addTestDevice(String.valueOf(iterator.next()));
            }
        }
    }

    /**
     * A null flag is not skipped but written as -1, so a value set earlier in the shared
     * configuration is reset to unspecified.
     */
    private void setTagForUnderAgeOfConsent(RequestConfiguration.Builder requestConfigurationBuilder, Boolean tagForUnderAgeOfConsent) {
        if (tagForUnderAgeOfConsent != null) {
            requestConfigurationBuilder.setTagForUnderAgeOfConsent(
                    tagForUnderAgeOfConsent
                            ? RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE
                            : RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE);
            return;
        }
        // -1: unspecified
        requestConfigurationBuilder.setTagForUnderAgeOfConsent(-1);
    }

    @SuppressWarnings("deprecation")
    private void setTagForUnderAgeOfConsent(AdRequest.Builder adRequestBuilder, Boolean tagForUnderAgeOfConsent) {
        if (tagForUnderAgeOfConsent != null) {
            adRequestBuilder.setTagForUnderAgeOfConsent(
                    tagForUnderAgeOfConsent
                            ? AdRequest.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE
                            : AdRequest.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE);
            return;
        }
        adRequestBuilder.setTagForUnderAgeOfConsent(AdRequest.TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED);
    }

    private void setTagForChildDirectedTreatment(RequestConfiguration.Builder requestConfigurationBuilder, Boolean tagForChildDirectedTreatment) {
        if (tagForChildDirectedTreatment != null) {
            requestConfigurationBuilder.setTagForChildDirectedTreatment(
                    tagForChildDirectedTreatment
                        ? RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                        : RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE);
            return;
        }
        // -1: unspecified
        requestConfigurationBuilder.setTagForChildDirectedTreatment(-1);
    }

    @SuppressWarnings("deprecation")
    private void setTagForChildDirectedTreatment(AdRequest.Builder adRequestBuilder, Boolean tagForChildDirectedTreatment) {
        if (tagForChildDirectedTreatment != null) {
            adRequestBuilder.tagForChildDirectedTreatment(tagForChildDirectedTreatment);
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void requestBanner(@NonNull Context context, @NonNull SMABannerNetworkEventListener smaBannerNetworkEventListener,
                              @NonNull Map<String, String> localExtras, @NonNull Map<String, Object> adMobLocalExtras) {
        // The listener is stored before validation, so it stays assigned even when the request
        // fails below.
        this.smaBannerNetworkEventListener = smaBannerNetworkEventListener;
        String adUnitId = localExtras.get("adUnitId");
        String width =  localExtras.get("width");
        String height =  localExtras.get("height");

        // The checks run in order: ad unit id, then presence of width and height, then parsing.
        // Each failure logs, reports onAdFailedToLoad once and returns before any AdView exists.
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, "adUnitId cannot be extracted. Please check your configuration on SPX dashboard.");
            smaBannerNetworkEventListener.onAdFailedToLoad();
            return;
        } else if (TextUtils.isEmpty(width) || TextUtils.isEmpty(height)) {
            Log.e(TAG, "width/height cannot be extracted. Please check your configuration on SPX dashboard.");
            smaBannerNetworkEventListener.onAdFailedToLoad();
            return;
        }

        int adWidth;
        int adHeight;
        try {
            // For example, "320" and "50" give a 320x50 AdSize, while "320px" throws
            // NumberFormatException and is reported as a failure.
            adWidth = Integer.parseInt(width);
            adHeight = Integer.parseInt(height);
        } catch (NumberFormatException e) {
            Log.e(TAG, "width/height cannot be parsed. Please check your configuration on SPX dashboard.");
            smaBannerNetworkEventListener.onAdFailedToLoad();
            return;
        }

        AdSize adSize = new AdSize(adWidth, adHeight);
        adView = new AdView(context);
        adView.setAdListener(createAdListener());
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(adSize);

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder().setRequestAgent("Smaato");

        setContentUrl(adRequestBuilder, adMobLocalExtras);
        setTestDeviceIds(adRequestBuilder, adMobLocalExtras);

        // These extras must be Boolean or absent, because the string "true" would throw
        // ClassCastException at this cast.
        Boolean tagForUnderAgeOfConsent = (Boolean) adMobLocalExtras.get("tagForUnderAgeOfConsent");
        Boolean tagForChildDirectedTreatment = (Boolean) adMobLocalExtras.get("tagForChildDirectedTreatment");

        try {
            // The builder starts from the current global configuration, so other settings are
            // kept; the change then applies to every later AdMob request in the process.
            RequestConfiguration.Builder requestConfigurationBuilder = MobileAds.getRequestConfiguration().toBuilder();

            setTagForUnderAgeOfConsent(requestConfigurationBuilder, tagForUnderAgeOfConsent);
            setTagForChildDirectedTreatment(requestConfigurationBuilder, tagForChildDirectedTreatment);

            MobileAds.setRequestConfiguration(requestConfigurationBuilder.build());
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            // Older AdMob versions: fall back to the deprecated AdRequest.Builder setters
            Log.e(TAG, "RequestConfiguration.Builder was not found, it was added in AdMob version 18.1.0. Using deprecated {@code adRequestBuilder.setTagForUnderAgeOfConsent} and {@code adRequestBuilder.tagForChildDirectedTreatment}", error);
            // This branch runs when the linked AdMob library lacks the RequestConfiguration class
            // or method, so the tags go on this one request instead.
            setTagForUnderAgeOfConsent(adRequestBuilder, tagForUnderAgeOfConsent);
            setTagForChildDirectedTreatment(adRequestBuilder, tagForChildDirectedTreatment);
        }

        // loadAd must run on the UI thread. adView is checked again inside the runnable because
        // onDestroy may have nulled it before the runnable executes.
        Threads.runOnUi(() -> Objects.onNotNull(adView, ad -> ad.loadAd(adRequestBuilder.build())));
    }

    @Override
    public void onDestroy() {
        // The view is destroyed and then nulled, so a second onDestroy call does nothing.
        Objects.onNotNull(adView, ad -> {
            ad.destroy();
            adView = null;
        });
        smaBannerNetworkEventListener = null;
    }

    @NonNull
    @Override
    public String getNetworkName() {
        // This fixed name identifies the adapter to the Smaato SDK and does not depend on any
        // request.
        return "AdMob_CSM";
    }
}
