/*
 * Connects a mediation custom-event interstitial to the Smaato interstitial SDK.
 * requestInterstitialAd checks that the context is an Activity, reads the adSpaceId from the
 * server parameter string and starts a Smaato load with an inner listener. That listener stores
 * the loaded ad and passes Smaato events to the saved mediation listener, turning Smaato error
 * values into AdRequest error codes. showInterstitial then shows the stored ad on the saved
 * Activity, so it can only succeed after a load has succeeded. onDestroy drops the ad, the
 * Activity and the listener, and after that every forwarded event is skipped by its null guard.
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
import com.smaato.sdk.core.util.TextUtils;
import com.smaato.sdk.interstitial.EventListener;
import com.smaato.sdk.interstitial.Interstitial;
import com.smaato.sdk.interstitial.InterstitialAd;
import com.smaato.sdk.interstitial.InterstitialError;
import com.smaato.sdk.interstitial.InterstitialRequestError;

import static com.google.android.gms.ads.AdRequest.ERROR_CODE_INTERNAL_ERROR;
import static com.google.android.gms.ads.AdRequest.ERROR_CODE_INVALID_REQUEST;
import static com.google.android.gms.ads.AdRequest.ERROR_CODE_NETWORK_ERROR;
import static com.google.android.gms.ads.AdRequest.ERROR_CODE_NO_FILL;
import static com.smaato.sdk.core.util.Objects.onNotNull;

public class SMAAdMobSmaatoInterstitialAdapter implements CustomEventInterstitial {

    private static final String TAG = SMAAdMobSmaatoInterstitialAdapter.class.getSimpleName();

    /**
     * Set only by the inner listener's onAdLoaded, so it is null until a load succeeds and again
     * after onDestroy; while it is null, showInterstitial takes its failure branch.
     */
    @Nullable
    private InterstitialAd smaInterstitialAd;
    @Nullable
    private SMAInterstitialEventListener smaEventListener;
    /**
     * Kept so asynchronous Smaato callbacks can report back; every later use goes through
     * onNotNull because onDestroy may clear it before a callback arrives.
     */
    @Nullable
    private CustomEventInterstitialListener mInterstitialListener;
    /**
     * Saved from the request context because showAd needs an Activity at show time, which may come
     * well after the load.
     */
    @Nullable
    private Activity activity;

    @Override
    public void requestInterstitialAd(@NonNull Context context, @NonNull CustomEventInterstitialListener customEventInterstitialListener, @NonNull String serverParameter, @NonNull MediationAdRequest mediationAdRequest, @NonNull Bundle customEventExtras) {
        mInterstitialListener = customEventInterstitialListener;
        // A context that is not an Activity fails the request at once with an internal error code,
        // and no Smaato load is started.
        if (!(context instanceof Activity)) {
            Log.e(TAG, "Error: Context is not an instance of Activity.");
            mInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
            return;
        }
        activity = (Activity) context;
        smaEventListener = new SMAInterstitialEventListener();
        // The server parameter is parsed as a query string with case-insensitive keys, so
        // "adspaceid=123" and "adSpaceId=123" both give "123".
        String adSpaceId = TextUtils.parseQueryToCaseInsensitiveMap(serverParameter).get("adSpaceId");
        if (TextUtils.isEmpty(adSpaceId)) {
            Log.e(TAG, "AdSpaceId can not be extracted. Please check your configuration on AdMob dashboard.");
            mInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        } else {
            Log.d(TAG, "Load Smaato interstitial ad...");
            Interstitial.setMediationAdapterVersion("com.google.android.gms:play-services-ads:18.2.0");
            Interstitial.setMediationNetworkSDKVersion("com.google.android.gms:play-services-ads:18.2.0");
            Interstitial.setMediationNetworkName(SMAAdMobSmaatoInterstitialAdapter.class.getSimpleName());
            // The load is asynchronous: success or failure arrives later on smaEventListener, not
            // as a return value here.
            Interstitial.loadAd(adSpaceId, smaEventListener);
        }
    }

    @Override
    public void showInterstitial() {
        // Both the loaded ad and the Activity must be present; either one is null if no load has
        // succeeded, the context was rejected, or onDestroy has run.
        if (smaInterstitialAd != null && activity != null) {
            Log.d(TAG, "Show Smaato interstitial ad.");
            smaInterstitialAd.showAd(activity);
        } else {
            Log.e(TAG, "Failed to show Smaato Interstitial ad due to not initialised interstitialAd and/or activity objects");
            // With nothing to show, the failure is reported through the load-failure callback with
            // an internal error code; the null guard covers a listener that onDestroy has already
            // cleared.
            onNotNull(mInterstitialListener, listener -> listener.onAdFailedToLoad(ERROR_CODE_INTERNAL_ERROR));
        }
    }

    @Override
    public void onDestroy() {
        // Clearing these fields makes later showInterstitial calls take the failure branch and
        // turns later Smaato callbacks into no-ops.
        smaInterstitialAd = null;
        activity = null;
        mInterstitialListener = null;
    }

    @Override
    public void onPause() {
        // Do nothing
    }

    @Override
    public void onResume() {
        // Do nothing
    }

    /**
     * An inner class, so its callbacks can write smaInterstitialAd and read the current
     * mInterstitialListener of the enclosing adapter.
     */
    private class SMAInterstitialEventListener implements EventListener {

        @Override
        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
            Log.d(TAG, "Smaato interstitial ad loaded.");
            smaInterstitialAd  = interstitialAd;
            onNotNull(mInterstitialListener, listener -> listener.onAdLoaded());
        }

        @Override
        public void onAdFailedToLoad(@NonNull InterstitialRequestError interstitialRequestError) {
            Log.d(TAG, "Smaato interstitial ad failed to load. Error: " + interstitialRequestError.getInterstitialError().toString());
            onNotNull(mInterstitialListener, listener -> listener.onAdFailedToLoad(mapToAdMobErrorCode(interstitialRequestError.getInterstitialError())));
        }

        @Override
        public void onAdError(@NonNull InterstitialAd interstitialAd, @NonNull InterstitialError interstitialError) {
            // Errors raised after a load are also reported as load failures, using the same error
            // mapping as a failed request.
            Log.d(TAG, "Smaato interstitial ad failed to load. Error: " + interstitialError.toString());
            onNotNull(mInterstitialListener, listener -> listener.onAdFailedToLoad(mapToAdMobErrorCode(interstitialError)));
        }

        @Override
        public void onAdOpened(@NonNull InterstitialAd interstitialAd) {
            Log.d(TAG, "Smaato interstitial ad opened.");
            onNotNull(mInterstitialListener, listener -> listener.onAdOpened());
        }

        @Override
        public void onAdClosed(@NonNull InterstitialAd interstitialAd) {
            Log.d(TAG, "Smaato interstitial ad closed.");
            onNotNull(mInterstitialListener, listener -> listener.onAdClosed());
        }

        @Override
        public void onAdClicked(@NonNull InterstitialAd interstitialAd) {
            Log.d(TAG, "Smaato interstitial ad clicked.");
            onNotNull(mInterstitialListener, listener -> listener.onAdClicked());
        }

        @Override
        public void onAdImpression(@NonNull InterstitialAd interstitialAd) {
            // Only logged; no impression event is forwarded to the mediation listener.
            Log.d(TAG, "Smaato interstitial ad impressed.");
        }

        @Override
        public void onAdTTLExpired(@NonNull InterstitialAd interstitialAd) {
            Log.d(TAG, "Smaato interstitial ad expired.");
            onNotNull(mInterstitialListener, listener -> listener.onAdFailedToLoad(ERROR_CODE_INTERNAL_ERROR));
        }

        /**
         * Converts Smaato errors into AdMob codes. For example, NETWORK_ERROR becomes
         * ERROR_CODE_NETWORK_ERROR, AD_UNLOADED gets ERROR_CODE_INTERNAL_ERROR just as
         * INTERNAL_ERROR does, and any value not listed falls through to ERROR_CODE_NO_FILL.
         */
        private int mapToAdMobErrorCode(@NonNull InterstitialError interstitialError) {
            switch (interstitialError) {
                case  INTERNAL_ERROR: return ERROR_CODE_INTERNAL_ERROR;
                case INVALID_REQUEST: return ERROR_CODE_INVALID_REQUEST;
                case NETWORK_ERROR: return ERROR_CODE_NETWORK_ERROR;
                case AD_UNLOADED: return ERROR_CODE_INTERNAL_ERROR;
                default: return ERROR_CODE_NO_FILL;
            }
        }
    }


}
