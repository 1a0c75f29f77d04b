/*
 * Wraps an AdMob banner in the Smaato banner network-event contract. requestBanner reads the ad
 * unit id and size from the remote params. It builds an AdView with a forwarding listener, applies
 * the content URL, test devices and consent tags from the local params, and then loads the ad on
 * the UI thread. The listener from createAdListener reads both fields when each event fires, not
 * when it is created. onDestroy clears those fields, so events that arrive later are passed
 * through the null guards in Objects.onNotNull.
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
import com.smaato.sdk.core.util.Threads;

import java.util.ArrayList;
import java.util.Map;

public class SMAAdMobCSMBannerAdapter implements SMABannerNetworkEvent {

    private static final String TAG = "SMAAdMobCSMBannerAdapter";

    /**
     * Set by each requestBanner call and cleared in onDestroy. The AdListener callbacks read it
     * when they fire.
     */
    @Nullable
    private SMABannerNetworkEventListener smaBannerNetworkEventListener;
    /**
     * A new view is created on each successful validation in requestBanner and replaces the
     * previous reference.
     */
    @Nullable
    private AdView adView;

    @NonNull
    private AdListener createAdListener() {
        return new AdListener() {
            @Override
            public void onAdLoaded() {
                // adView is null here if onDestroy ran before loading finished. That case is
                // reported as a failure instead of passing a null view to the listener.
                if (adView == null) {
                    Log.e(TAG, "AdMob banner ad view is null.");
                    Objects.onNotNull(smaBannerNetworkEventListener, SMABannerNetworkEventListener::onAdFailedToLoad);
                } else {
                    Log.d(TAG, "AdMob banner ad loaded.");
                    Objects.onNotNull(smaBannerNetworkEventListener, smaBannerNetworkEventListener -> smaBannerNetworkEventListener.onAdLoaded(adView));
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.d(TAG, "AdMob banner ad failed to load.");
                Objects.onNotNull(smaBannerNetworkEventListener, SMABannerNetworkEventListener::onAdFailedToLoad);
            }

            @Override
            public void onAdOpened() {
                Log.d(TAG, "AdMob banner ad opened.");
                Objects.onNotNull(smaBannerNetworkEventListener, SMABannerNetworkEventListener::onAdClicked);
            }
        };
    }

    /**
     * Any object type is accepted and converted with String.valueOf, so a non-string value becomes
     * its toString text. A missing or empty value leaves the builder untouched.
     */
    private void setContentUrl(@NonNull AdRequest.Builder adRequestBuilder, @NonNull Map<String, Object> localExtraParams) {
        String contentUrl = localExtraParams.get("contentUrl") == null ? null : String.valueOf(localExtraParams.get("contentUrl"));
        if (!TextUtils.isEmpty(contentUrl)) {
            adRequestBuilder.setContentUrl(contentUrl);
        }
    }

    /**
     * Only an ArrayList is read. Any other collection type or a single string is silently ignored.
     * Each element is converted with String.valueOf, so an Integer 5 becomes "5".
     */
    private void setTestDeviceIds(@NonNull AdRequest.Builder adRequestBuilder, @NonNull Map<String, Object> localExtraParams) {
        Object testDevices = localExtraParams.get("testDevices");
        if (testDevices instanceof ArrayList) {
            for (Object testDevice : (ArrayList<?>) testDevices) {
                adRequestBuilder.addTestDevice(String.valueOf(testDevice));
            }
        }
    }

    /**
     * Null is written as UNSPECIFIED rather than skipped. Because the builder starts from the
     * global configuration, this resets any value left by an earlier request.
     */
    private void setTagForUnderAgeOfConsent(@NonNull RequestConfiguration.Builder adRequestBuilder, @Nullable Boolean tagForUnderAgeOfConsent) {
        if (tagForUnderAgeOfConsent != null) {
            adRequestBuilder.setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent ? RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE : RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE);
        } else {
            adRequestBuilder.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED);
        }
    }

    /**
     * Legacy per-request variant, used only from the fallback path in requestBanner.
     */
    @Deprecated
    private void setTagForUnderAgeOfConsent(@NonNull AdRequest.Builder adRequestBuilder, @Nullable Boolean tagForUnderAgeOfConsent) {
        if (tagForUnderAgeOfConsent != null) {
            adRequestBuilder.setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent ? AdRequest.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE : AdRequest.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE);
        } else {
            adRequestBuilder.setTagForUnderAgeOfConsent(AdRequest.TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED);
        }
    }

    private void setTagForChildDirectedTreatment(@NonNull RequestConfiguration.Builder adRequestBuilder, @Nullable Boolean tagForChildDirectedTreatment) {
        if (tagForChildDirectedTreatment != null) {
            adRequestBuilder.setTagForChildDirectedTreatment(tagForChildDirectedTreatment ? RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE : RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE);
        } else {
            adRequestBuilder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED);
        }
    }

    /**
     * Unlike the other three setters, a null value here leaves the request untouched instead of
     * marking it unspecified.
     */
    @Deprecated
    private void setTagForChildDirectedTreatment(@NonNull AdRequest.Builder adRequestBuilder, @Nullable Boolean tagForChildDirectedTreatment) {
        if (tagForChildDirectedTreatment != null) {
            adRequestBuilder.tagForChildDirectedTreatment(tagForChildDirectedTreatment);
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void requestBanner(@NonNull final Context context,
                              @NonNull final SMABannerNetworkEventListener smaBannerNetworkEventListener,
                              @NonNull final Map<String, String> remoteExtraParams,
                              @NonNull final Map<String, Object> localExtraParams) {
        // Stored so that later AdListener events can reach it. The early failure paths below call
        // the parameter directly.
        this.smaBannerNetworkEventListener = smaBannerNetworkEventListener;
        final String adUnitId = remoteExtraParams.get("adUnitId");
        final String widthString = remoteExtraParams.get("width");
        final String heightString = remoteExtraParams.get("height");
        // Each validation failure reports synchronously and creates no AdView.
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, "adUnitId cannot be extracted. Please check your configuration on SPX dashboard.");
            smaBannerNetworkEventListener.onAdFailedToLoad();
        } else if (TextUtils.isEmpty(widthString) || TextUtils.isEmpty(heightString)) {
            Log.e(TAG, "width/height cannot be extracted. Please check your configuration on SPX dashboard.");
            smaBannerNetworkEventListener.onAdFailedToLoad();
        } else {
            // A non-numeric width or height is reported to the listener as a load failure.
            final int width;
            final int height;
            try {
                width = Integer.parseInt(widthString);
                height = Integer.parseInt(heightString);
            } catch (NumberFormatException e) {
                Log.e(TAG, "width/height cannot be parsed. Please check your configuration on SPX dashboard.", e);
                smaBannerNetworkEventListener.onAdFailedToLoad();
                return;
            }
            // For example, width "320" and height "50" give a 320 by 50 banner size.
            final AdSize adSize = new AdSize(width, height);
            adView = new AdView(context);
            // The listener is attached before loadAd is posted, so the load result is delivered to
            // it.
            adView.setAdListener(createAdListener());
            adView.setAdUnitId(adUnitId);
            adView.setAdSize(adSize);

            final AdRequest.Builder adRequestBuilder = new AdRequest.Builder().setRequestAgent("Smaato");
            setContentUrl(adRequestBuilder, localExtraParams);
            setTestDeviceIds(adRequestBuilder, localExtraParams);

            // These values must be Boolean or absent. A value of another type, such as the string
            // "true", makes the cast throw.
            final Boolean tagForUnderAgeOfConsent = (Boolean) localExtraParams.get("tagForUnderAgeOfConsent");
            final Boolean tagForChildDirectedTreatment = (Boolean) localExtraParams.get("tagForChildDirectedTreatment");
            try {
                // Starting from the current global configuration keeps its other settings. The
                // change applies to every later AdMob request in the process, not only to this
                // banner.
                final RequestConfiguration.Builder requestConfiguration = MobileAds.getRequestConfiguration().toBuilder();
                setTagForUnderAgeOfConsent(requestConfiguration, tagForUnderAgeOfConsent);
                setTagForChildDirectedTreatment(requestConfiguration, tagForChildDirectedTreatment);
                MobileAds.setRequestConfiguration(requestConfiguration.build());
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                Log.e(TAG, "RequestConfiguration.Builder was not found, it was added in AdMob version 18.1.0. Using deprecated {@code adRequestBuilder.setTagForUnderAgeOfConsent} and {@code adRequestBuilder.tagForChildDirectedTreatment}", e);
                setTagForUnderAgeOfConsent(adRequestBuilder, tagForUnderAgeOfConsent);
                setTagForChildDirectedTreatment(adRequestBuilder, tagForChildDirectedTreatment);
            }

            // The posted task checks adView again because onDestroy may clear it before the task
            // runs. The request is built only inside the task.
            Threads.runOnUi(() -> Objects.onNotNull(adView, view -> view.loadAd(adRequestBuilder.build())));
        }
    }

    @Override
    public void onDestroy() {
        // The view is destroyed before the reference is dropped, so a later requestBanner starts
        // from a fresh view.
        Objects.onNotNull(adView, view -> {
            view.destroy();
            adView = null;
        });
        smaBannerNetworkEventListener = null;
    }

    @NonNull
    @Override
    public String getNetworkName() {
        // Constant identifier that the Smaato side uses to name this network.
        return "AdMob_CSM";
    }

}
