/*
 * Bridges a Facebook Audience Network interstitial into the Smaato interstitial network-event
 * contract. requestInterstitial stores the caller's listener, checks the placement id and context,
 * and registers test devices. It then starts a load whose SDK callbacks are passed on to that
 * listener by the anonymous listener from createAdListener. showAd and isValid act only on an ad
 * that reports itself loaded. onDestroy releases the ad and drops the listener, so callbacks that
 * arrive later fall through the null checks.
 */
package com.smaato.sdk.facebook.interstitial.csm;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.TextUtils;
import com.smaato.sdk.interstitial.csm.SMAInterstitialNetworkEvent;
import com.smaato.sdk.interstitial.csm.SMAInterstitialNetworkEventListener;

import java.util.ArrayList;
import java.util.Map;

public class SMAFacebookCSMInterstitialAdapter  implements SMAInterstitialNetworkEvent {
    private static final String TAG = "SMAFacebookCSMInterstitialAdapter";

    /**
     * Set by requestInterstitial and cleared by onDestroy; every forwarded callback checks it for
     * null first, so events after destroy reach no one.
     */
    @Nullable private SMAInterstitialNetworkEventListener smaInterstitialNetworkEventListener;
    @Nullable private InterstitialAd interstitialAd;

    /**
     * Maps each Facebook callback to the matching Smaato listener method; impression logging is
     * received but not forwarded.
     */
    private @NonNull
    InterstitialAdListener createAdListener() {
        return new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.d(TAG, "Facebook interstitial ad displayed.");
                Objects.onNotNull(smaInterstitialNetworkEventListener, SMAInterstitialNetworkEventListener::onAdOpened);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.d(TAG, "Facebook interstitial closed.");
                Objects.onNotNull(smaInterstitialNetworkEventListener, SMAInterstitialNetworkEventListener::onAdClosed);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d(TAG, "Facebook interstitial ad failed to load.");
                Objects.onNotNull(smaInterstitialNetworkEventListener, SMAInterstitialNetworkEventListener::onAdFailedToLoad);
            }

            @Override
            public void onAdLoaded(final Ad ad) {
                Log.d(TAG, "Facebook interstitial ad loaded.");
                Objects.onNotNull(smaInterstitialNetworkEventListener, SMAInterstitialNetworkEventListener::onAdLoaded);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(TAG, "Facebook interstitial ad clicked.");
                Objects.onNotNull(smaInterstitialNetworkEventListener, SMAInterstitialNetworkEventListener::onAdClicked);
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
    }

    /**
     * Only an ArrayList under "testDevices" is read, and each element goes through String.valueOf,
     * so an Integer 42 registers as "42". A missing key or any other type adds no devices.
     */
    private void setTestDeviceIds(@NonNull final Map<String, Object> localExtras) {
        final Object testDevicesObject = localExtras.get("testDevices");

        if (testDevicesObject instanceof ArrayList) {
            for (final Object deviceId : (ArrayList<?>) testDevicesObject) {
                AdSettings.addTestDevice(String.valueOf(deviceId));
            }
        }
    }

    @Override
    public void requestInterstitial(@NonNull Context context, @NonNull SMAInterstitialNetworkEventListener smaInterstitialNetworkEventListener, @NonNull Map<String, String> serverParameters, @NonNull Map<String, Object> localExtras) {
        this.smaInterstitialNetworkEventListener = smaInterstitialNetworkEventListener;
        String placementId = null;
        // A null or empty "adUnitId" fails the request synchronously, before any SDK object is
        // created or any test device is added.
        if (TextUtils.isEmpty((placementId = serverParameters.get("adUnitId")))) {
            Log.e(TAG, "adUnitId cannot be extracted. Please check your configuration on SPX dashboard.");
            smaInterstitialNetworkEventListener.onAdFailedToLoad();
            return;
        } else {
            // Turns the URL-encoded hash back into a literal one, so "123%23abc" becomes
            // "123#abc".
            placementId = placementId.replace("%23", "#");
        }

        // A non-Activity context is rejected here, before test devices are registered or an ad is
        // built.
        if (!(context instanceof Activity)) {
            Log.e(TAG, "Error: Context is not an instance of Activity.");
            smaInterstitialNetworkEventListener.onAdFailedToLoad();
            return;
        }

        setTestDeviceIds(localExtras);

        // The field is assigned before loadAd runs, so showAd and isValid can query this ad while
        // its load is still pending.
        interstitialAd = new InterstitialAd(context, placementId);
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(createAdListener())
                        .build());

    }

    @Override
    public void showAd() {
        // Calling this before the load completes does nothing, and no failure is reported to the
        // listener.
        Objects.onNotNull(interstitialAd, interstitialAd -> {
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }
        });
    }

    @Override
    public void onDestroy() {
        Objects.onNotNull(interstitialAd, interstitialAd -> {
            interstitialAd.destroy();
            // Clearing the field makes isValid return false and showAd a no-op from now on.
            this.interstitialAd = null;
        });
        smaInterstitialNetworkEventListener = null;

    }

    @Override
    public @NonNull
    String getNetworkName() {
        return "Facebook_CSM";
    }

    @Override
    public boolean isValid() {
        // False before any request, while a load is pending, and after onDestroy.
        return interstitialAd != null && interstitialAd.isAdLoaded();
    }
}
