/*
 * Bridges a Smaato custom-network banner request to a Facebook Audience Network AdView.
 * requestBanner checks the ad unit id, width and height, picks a Facebook size from the height and
 * registers any test devices. It then builds the AdView and loads it with a listener that forwards
 * load failure, success and clicks to the stored Smaato listener. The adView and listener fields
 * are shared by the request, the asynchronous callbacks and onDestroy, which destroys the view and
 * clears both fields.
 */
package com.smaato.sdk.facebook.banner.csm;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

    @Nullable
    public AdView adView;
    @Nullable  public SMABannerNetworkEventListener smaBannerNetworkEventListener;

    @Override
    public void requestBanner(
            @NonNull Context context,
            @NonNull SMABannerNetworkEventListener smaBannerNetworkEventListener,
            @NonNull Map<String, String> parameters,
            @NonNull Map<String, Object> objectParameters) {

        // Stored before validation so that both the early failure returns and the later Facebook
        // callbacks can report through it.
        this.smaBannerNetworkEventListener = smaBannerNetworkEventListener;

        final String adUnitId = parameters.get("adUnitId");
        final String width = parameters.get("width");
        final String height = parameters.get("height");

        // A missing or empty id fails the request at once, before any AdView is created.
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e("SMAFacebookCSMBannerAdapter",
                    "adUnitId cannot be extracted. Please check your configuration on SPX dashboard.");
            smaBannerNetworkEventListener.onAdFailedToLoad();
            return;
        }
        if (TextUtils.isEmpty(width) || TextUtils.isEmpty(height)) {
            Log.e("SMAFacebookCSMBannerAdapter",
                    "width/height cannot be extracted. Please check your configuration on SPX dashboard.");
            smaBannerNetworkEventListener.onAdFailedToLoad();
            return;
        }

        // The ad unit id arrives with '#' URL-encoded
        String delimiterDecoded = adUnitId.replace("%23", "#");
        Integer.parseInt(width);
        int heightInt = Integer.parseInt(height);
        AdSize adSize;
        // Only the height chooses the size; for example height "60" is above 50 but not above 90,
        // so BANNER_HEIGHT_90 is used, while any height above 250 falls back to BANNER_HEIGHT_50.
        if (heightInt <= AdSize.BANNER_HEIGHT_50.getHeight()) {
            adSize = AdSize.BANNER_HEIGHT_50;
        } else if (heightInt <= AdSize.BANNER_HEIGHT_90.getHeight()) {
            adSize = AdSize.BANNER_HEIGHT_90;
        } else if (heightInt <= AdSize.RECTANGLE_HEIGHT_250.getHeight()) {
            adSize = AdSize.RECTANGLE_HEIGHT_250;
        } else {
            adSize = AdSize.BANNER_HEIGHT_50;
        }
        Object test_devices = objectParameters.get("testDevices");
        // Test devices are read only when the value is an ArrayList; each element is added through
        // String.valueOf, and AdSettings holds them as a process-wide setting.
        if (test_devices instanceof ArrayList) {
            for (Object device : (ArrayList<?>) test_devices) {
                AdSettings.addTestDevice(String.valueOf(device));
            }
        }

        // The view is kept in the field so the load callback can hand it to Smaato and onDestroy
        // can release it.
        adView = new AdView(context, delimiterDecoded, adSize);
        adView.loadAd(adView.buildLoadAdConfig()
                .withAdListener(new AdListener(){

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("SMAFacebookCSMBannerAdapter", "Facebook banner ad failed to load.");
                Objects.onNotNull(
                        SMAFacebookCSMBannerAdapter.this.smaBannerNetworkEventListener,
                        SMABannerNetworkEventListener::onAdFailedToLoad);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The field is null if onDestroy ran before Facebook finished loading, so there is
                // no view to deliver.
                if (adView == null) {
                    Log.e("SMAFacebookCSMBannerAdapter", "Facebook banner ad view is null.");
                    Objects.onNotNull(
                            SMAFacebookCSMBannerAdapter.this.smaBannerNetworkEventListener,
                            SMABannerNetworkEventListener::onAdFailedToLoad);
                    return;
                }

                Log.d("SMAFacebookCSMBannerAdapter", "Facebook banner ad loaded.");
                // The loaded AdView itself is passed on as the banner view for Smaato to display.
                Objects.onNotNull(
                        SMAFacebookCSMBannerAdapter.this.smaBannerNetworkEventListener,
                        listener -> listener.onAdLoaded(adView));
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("SMAFacebookCSMBannerAdapter", "Facebook banner ad opened.");
                Objects.onNotNull(
                        SMAFacebookCSMBannerAdapter.this.smaBannerNetworkEventListener,
                        SMABannerNetworkEventListener::onAdClicked);
            }

            // Impressions are not forwarded to the Smaato listener.
            @Override
            public void onLoggingImpression(Ad ad) {
            }
        }).build());
    }

    @Override
    public void onDestroy() {
        // The lambda parameter shadows the field, so the field is cleared explicitly; a second
        // onDestroy then finds it null and skips destroy.
        Objects.onNotNull(
                adView,
                adView -> {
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
}
