/*
 * Adapts Facebook Audience Network banner ads to the Smaato banner network-event interface.
 * requestBanner checks the server parameters, picks a fixed Facebook size from the requested
 * height, registers test devices from the local extras, then builds and loads an AdView. The
 * AdView's listener forwards load, failure and click events to the stored Smaato listener. The
 * adView and listener fields are shared by requestBanner, the callbacks and onDestroy; onDestroy
 * clears both, so callbacks that arrive later forward nothing.
 */
package com.smaato.sdk.facebook.banner.csm;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.smaato.sdk.banner.csm.SMABannerNetworkEvent;
import com.smaato.sdk.banner.csm.SMABannerNetworkEventListener;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.TextUtils;

import java.util.ArrayList;
import java.util.Map;

public class SMAFacebookCSMBannerAdapter implements SMABannerNetworkEvent {

    private static final String TAG = SMAFacebookCSMBannerAdapter.class.getSimpleName();
    private AdView adView;
    private SMABannerNetworkEventListener smaBannerNetworkEventListener;

    private AdListener createAdListener() {
        return new AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d(TAG, "Facebook banner ad failed to load.");
                Objects.onNotNull(smaBannerNetworkEventListener, SMABannerNetworkEventListener::onAdFailedToLoad);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Reports a failure instead of handing a null view to the Smaato listener.
                if (adView == null) {
                    Log.e(TAG, "Facebook banner ad view is null.");
                    Objects.onNotNull(smaBannerNetworkEventListener, SMABannerNetworkEventListener::onAdFailedToLoad);
                } else {
                    Log.d(TAG, "Facebook banner ad loaded.");
                    Objects.onNotNull(smaBannerNetworkEventListener, listener -> listener.onAdLoaded(adView));
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(TAG, "Facebook banner ad opened.");
                Objects.onNotNull(smaBannerNetworkEventListener, SMABannerNetworkEventListener::onAdClicked);
            }

            // Impressions are deliberately not forwarded to the Smaato listener.
            @Override
            public void onLoggingImpression(Ad ad) {
                // no-op
            }
        };
    }

    /**
     * Only an ArrayList stored under "testDevices" is used; a missing key or any other type adds
     * nothing. Each element goes through String.valueOf, so a null element is added as the text
     * "null".
     */
    private void setTestDeviceIds(Map<String, Object> localExtras) {
        final Object deviceIdsObject = localExtras.get("testDevices");
        if (deviceIdsObject instanceof ArrayList) {
            for (Object testDeviceId : (ArrayList) deviceIdsObject) {
                AdSettings.addTestDevice(String.valueOf(testDeviceId));
            }
        }
    }

    @Override
    public void requestBanner(@NonNull Context context,
                              @NonNull SMABannerNetworkEventListener smaBannerNetworkEventListener,
                              @NonNull Map<String, String> serverParameters,
                              @NonNull Map<String, Object> localExtras) {
        this.smaBannerNetworkEventListener = smaBannerNetworkEventListener;
        // All three values are strings from the server configuration. An empty or missing ad unit,
        // width or height ends the request with onAdFailedToLoad before any AdView is built.
        final String adUnitId = serverParameters.get("adUnitId");
        final String width = serverParameters.get("width");
        final String height = serverParameters.get("height");
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, "adUnitId cannot be extracted. Please check your configuration on SPX dashboard.");
            smaBannerNetworkEventListener.onAdFailedToLoad();
            return;
        }
        if (TextUtils.isEmpty(width) || TextUtils.isEmpty(height)) {
            Log.e(TAG, "width/height cannot be extracted. Please check your configuration on SPX dashboard.");
            smaBannerNetworkEventListener.onAdFailedToLoad();
            return;
        }
        // "%23" is the URL-encoded form of '#', so "123%23456" becomes "123#456".
        final String sanitizedAdUnitId = adUnitId.replace("%23", "#");
        // Integer.parseInt throws NumberFormatException for non-numeric width or height. The width
        // is parsed but has no effect on the chosen size.
        final AdSize adSize = calculateAdSize(Integer.parseInt(width), Integer.parseInt(height));
        setTestDeviceIds(localExtras);
        adView = new AdView(context, sanitizedAdUnitId, adSize);
        adView.loadAd(adView.buildLoadAdConfig()
                .withAdListener(createAdListener())
                .build());
    }

    @Override
    public void onDestroy() {
        // The lambda parameter shadows the field, so this.adView is needed to clear the field
        // itself.
        Objects.onNotNull(adView, adView -> {
            adView.destroy();
            this.adView = null;
        });
        smaBannerNetworkEventListener = null;
    }

    @NonNull
    @Override
    public String getNetworkName() {
        return "Facebook_CSM";
    }

    /*package-visible*/ AdSize calculateAdSize(int width, int height) {
        final AdSize expectedAdSize;
        if (height <= AdSize.BANNER_HEIGHT_50.getHeight()) {
            expectedAdSize = AdSize.BANNER_HEIGHT_50;
        } else if (height <= AdSize.BANNER_HEIGHT_90.getHeight()) {
            expectedAdSize = AdSize.BANNER_HEIGHT_90;
        } else if (height <= AdSize.RECTANGLE_HEIGHT_250.getHeight()) {
            expectedAdSize = AdSize.RECTANGLE_HEIGHT_250;
        } else {
            expectedAdSize = AdSize.BANNER_HEIGHT_50;
        }

        return expectedAdSize;
    }
}
