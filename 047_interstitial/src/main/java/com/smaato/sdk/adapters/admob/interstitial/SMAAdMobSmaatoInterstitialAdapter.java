/*
 * Bridges Google Mobile Ads custom-event interstitial mediation to the Smaato interstitial SDK.
 * requestInterstitialAd checks that the context is an Activity and reads the ad space id from the
 * server parameter. It then starts a Smaato load with an inner listener, which stores the loaded
 * ad and relays load, failure, open, close and click events to the AdMob listener.
 * showInterstitial needs both the stored ad and the stored Activity, so it can only show after a
 * successful load. onDestroy clears the shared fields, after which the null-checked relays stop
 * reaching AdMob.
 */
package com.smaato.sdk.adapters.admob.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventListener;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.TextUtils;
import com.smaato.sdk.interstitial.EventListener;
import com.smaato.sdk.interstitial.Interstitial;
import com.smaato.sdk.interstitial.InterstitialAd;
import com.smaato.sdk.interstitial.InterstitialError;
import com.smaato.sdk.interstitial.InterstitialRequestError;

import java.util.Map;

public class SMAAdMobSmaatoInterstitialAdapter implements CustomEventInterstitial {

    private static final String TAG = SMAAdMobSmaatoInterstitialAdapter.class.getSimpleName();
    private static final String SMA_ADMOB_INTERSTITIAL_ADAPTER_VERSION = "1.0.0";
    private static final String AD_SPACE_ID_KEY = "adSpaceId";

    @Nullable private CustomEventInterstitialListener mInterstitialListener;
    @Nullable private InterstitialAd smaInterstitialAd;
    @Nullable private Activity activity;
    @Nullable private SMAInterstitialEventListener smaEventListener;

    @Override
    public void requestInterstitialAd(@NonNull Context context,
                                      @NonNull CustomEventInterstitialListener listener,
                                      @NonNull String serverParameter,
                                      @NonNull MediationAdRequest mediationAdRequest,
                                      @NonNull Bundle customEventExtras) {

        // Stored before the Activity check so the failure below can be reported, and so every
        // later Smaato callback has a listener to relay to.
        mInterstitialListener = listener;
        boolean isActivity = context instanceof Activity;
        // showAd needs an Activity, so any other context fails at once with an internal error and
        // leaves activity unset.
        if (!isActivity) {
            Log.e(TAG, "Error: Context is not an instance of Activity.");
            mInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
            return;
        }
        activity = (Activity) context;
        smaEventListener = new SMAInterstitialEventListener();

        String adSpaceId = null;
        // The server parameter is read as a query string; for example "adSpaceId=123" yields
        // "123". A missing key or an empty value gives an invalid-request failure and no Smaato
        // load.
        final Map<String, String> parametersMap = TextUtils.parseQuery(serverParameter);
        adSpaceId = parametersMap.get(AD_SPACE_ID_KEY);

        if (TextUtils.isEmpty(adSpaceId)) {
             Log.e(TAG, "AdSpaceId can not be extracted. Please check your configuration on AdMob dashboard.");
             mInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
             return;
        }
        Log.d(TAG, "Load Smaato interstitial ad...");
        // These are static calls on Interstitial, made before loadAd so the load carries the
        // adapter version, the Play services version code and the network name.
        Interstitial.setMediationAdapterVersion(SMA_ADMOB_INTERSTITIAL_ADAPTER_VERSION);
        Interstitial.setMediationNetworkSDKVersion(String.valueOf(GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE));
        Interstitial.setMediationNetworkName("SMAAdMobSmaatoInterstitialAdapter");
        Interstitial.loadAd(adSpaceId, smaEventListener);
    }

    @Override
    public void showInterstitial() {
        // Fails if the ad has not loaded yet or onDestroy already ran. The failure goes through
        // onAdFailedToLoad, the only error callback this adapter uses.
        if(smaInterstitialAd != null && activity != null) {
            Log.d(TAG, "Show Smaato interstitial ad.");
            smaInterstitialAd.showAd(activity);
        } else {
            Log.e(TAG, "Failed to show Smaato Interstitial ad due to not initialised interstitialAd and/or activity objects");
            Objects.onNotNull(mInterstitialListener, listener -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR));
        }
    }

    @Override
    public void onDestroy() {
        // Dropping the listener means callbacks arriving after destruction are logged but not
        // forwarded.
        smaInterstitialAd = null;
        activity = null;
        mInterstitialListener = null;
    }

    @Override
    public void onPause() {}

    @Override
    public void onResume() {}

    /**
     * Non-static inner class, so its callbacks read and write the adapter's fields directly.
     */
    private class SMAInterstitialEventListener implements EventListener {
        @Override
        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
            Log.d(TAG, "Smaato interstitial ad loaded.");
            // The ad is stored before AdMob is notified, so a showInterstitial call made in
            // response to onAdLoaded finds it set.
            smaInterstitialAd = interstitialAd;
            Objects.onNotNull(mInterstitialListener, listener -> listener.onAdLoaded());
        }

        @Override
        public void onAdFailedToLoad(@NonNull InterstitialRequestError interstitialRequestError) {
            Log.d(TAG, "Smaato interstitial ad failed to load. Error: " + interstitialRequestError.getInterstitialError().toString());
            Objects.onNotNull(mInterstitialListener, listener -> listener.onAdFailedToLoad(mapToAdMobErrorCode(interstitialRequestError.getInterstitialError())));
        }

        @Override
        public void onAdError(@NonNull InterstitialAd interstitialAd, @NonNull InterstitialError interstitialError) {
            // An error on an already delivered ad is still reported to AdMob as a load failure,
            // using the same error mapping.
            Log.d(TAG, "Smaato interstitial ad failed to load. Error: " + interstitialError.toString());
            Objects.onNotNull(mInterstitialListener, listener -> listener.onAdFailedToLoad(mapToAdMobErrorCode(interstitialError)));
        }

        @Override
        public void onAdOpened(@NonNull InterstitialAd interstitialAd) {
            Log.d(TAG, "Smaato interstitial ad opened.");
            Objects.onNotNull(mInterstitialListener, CustomEventListener::onAdOpened);
        }

        @Override
        public void onAdClosed(@NonNull InterstitialAd interstitialAd) {
            Log.d(TAG, "Smaato interstitial ad closed.");
            Objects.onNotNull(mInterstitialListener, CustomEventListener::onAdClosed);
        }

        @Override
        public void onAdClicked(@NonNull InterstitialAd interstitialAd) {
            Log.d(TAG, "Smaato interstitial ad clicked.");
            Objects.onNotNull(mInterstitialListener, CustomEventListener::onAdClicked);
        }

        /**
         * Impressions are only logged; nothing is forwarded to AdMob.
         */
        @Override
        public void onAdImpression(@NonNull InterstitialAd interstitialAd) {
            Log.d(TAG, "Smaato interstitial ad impressed.");
        }

        @Override
        public void onAdTTLExpired(@NonNull InterstitialAd interstitialAd) {
            Log.d(TAG, "Smaato interstitial ad expired.");
            // An expired ad is reported to AdMob as a load failure with an internal error.
            Objects.onNotNull(mInterstitialListener, listener -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR));
        }

        /**
         * Translates Smaato errors to AdMob request error codes. For example, NO_AD_AVAILABLE
         * becomes ERROR_CODE_NO_FILL, while AD_UNLOADED shares ERROR_CODE_INTERNAL_ERROR with
         * INTERNAL_ERROR. Any value not listed falls to no fill.
         */
        private int mapToAdMobErrorCode(@NonNull InterstitialError interstitialError) {
            switch (interstitialError) {
                case INTERNAL_ERROR:
                    return AdRequest.ERROR_CODE_INTERNAL_ERROR;
                case INVALID_REQUEST:
                    return AdRequest.ERROR_CODE_INVALID_REQUEST;
                case NETWORK_ERROR:
                    return AdRequest.ERROR_CODE_NETWORK_ERROR;
                case NO_AD_AVAILABLE:
                    return AdRequest.ERROR_CODE_NO_FILL;
                case AD_UNLOADED:
                    return AdRequest.ERROR_CODE_INTERNAL_ERROR;
                default:
                    return AdRequest.ERROR_CODE_NO_FILL;
            }
        }
    }
}
