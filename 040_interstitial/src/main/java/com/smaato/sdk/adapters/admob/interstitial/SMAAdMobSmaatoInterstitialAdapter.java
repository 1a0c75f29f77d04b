/*
 * Bridges AdMob's custom-event interstitial mediation to the Smaato interstitial SDK.
 * requestInterstitialAd checks the context and server parameter, records the AdMob listener and
 * the activity, then asks Smaato to load with an inner event listener. That listener stores the
 * loaded ad and relays load, failure, open, close and click events back to AdMob. showInterstitial
 * later shows the stored ad on the stored activity, so it only works after a successful load.
 * onDestroy clears the shared fields, which turns later forwarding into no-ops because each
 * callback checks the listener for null first.
 */
package com.smaato.sdk.adapters.admob.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
    @Nullable
    private SMAInterstitialEventListener smaEventListener;
    @Nullable
    private InterstitialAd smaInterstitialAd;
    @Nullable
    private CustomEventInterstitialListener mInterstitialListener;
    @Nullable
    private Activity activity;

    @Override
    public void requestInterstitialAd(@NonNull Context context,
                                      @NonNull CustomEventInterstitialListener listener,
                                      @NonNull String serverParameter,
                                      @NonNull MediationAdRequest mediationAdRequest,
                                      @NonNull Bundle customEventExtras) {
        // The listener is stored before any check so the failure paths below can report through
        // it, and so the inner listener's callbacks can reach it later.
        mInterstitialListener = listener;
        // Showing an ad needs an Activity, so any other context fails the request with code 0
        // before Smaato is called.
        if (!(context instanceof Activity)) {
            Log.e(TAG, "Error: Context is not an instance of Activity.");
            // 0: internal error
            mInterstitialListener.onAdFailedToLoad(0);
            return;
        }
        activity = (Activity) context;
        smaEventListener = new SMAInterstitialEventListener();

        // The server parameter is parsed as a query string with case-insensitive keys, so for
        // example "adspaceid=123" still yields an adSpaceId of "123".
        final Map<String, String> config = TextUtils.parseQueryToCaseInsensitiveMap(serverParameter);
        final String adSpaceId = config.get("adSpaceId");
        // A missing key or an empty value is reported as code 1, and no load is started.
        if (TextUtils.isEmpty(adSpaceId)) {
            Log.e(TAG, "AdSpaceId can not be extracted. Please check your configuration on AdMob dashboard.");
            // 1: invalid request
            mInterstitialListener.onAdFailedToLoad(1);
            return;
        }

        Log.d(TAG, "Load Smaato interstitial ad...");
        // The mediation metadata is set before loadAd so it goes with this load request.
        Interstitial.setMediationAdapterVersion(BuildConfig.VERSION_NAME);
        Interstitial.setMediationNetworkSDKVersion(String.valueOf(GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE));
        Interstitial.setMediationNetworkName("SMAAdMobSmaatoInterstitialAdapter");
        Interstitial.loadAd(adSpaceId, smaEventListener);
    }

    /**
     * Receives Smaato callbacks and forwards them to the outer AdMob listener. It reads the outer
     * fields directly, so after onDestroy it finds them null.
     */
    private final class SMAInterstitialEventListener implements EventListener {
        // Maps to AdMob codes: 0 internal, 1 invalid request, 2 network, 3 no fill
        private int mapToAdMobErrorCode(@NonNull InterstitialError interstitialError) {
            // INTERNAL_ERROR and AD_UNLOADED both map to 0, and any value not listed falls through
            // to 3 (no fill).
            switch (interstitialError) {
                case INTERNAL_ERROR:
                    return 0;
                case INVALID_REQUEST:
                    return 1;
                case NETWORK_ERROR:
                    return 2;
                case NO_AD_AVAILABLE:
                    return 3;
                case AD_UNLOADED:
                    return 0;
                default:
                    return 3;
            }
        }

        @Override
        public final void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
            Log.d(TAG, "Smaato interstitial ad loaded.");
            // Kept for showInterstitial, and replaced on each successful load.
            smaInterstitialAd = interstitialAd;
            Objects.onNotNull(mInterstitialListener, CustomEventInterstitialListener::onAdLoaded);
        }

        @Override
        public final void onAdFailedToLoad(@NonNull InterstitialRequestError interstitialRequestError) {
            Log.d(TAG, "Smaato interstitial ad failed to load. Error: " + interstitialRequestError.getInterstitialError().toString());

            Objects.onNotNull(mInterstitialListener, listener -> listener
                    .onAdFailedToLoad(mapToAdMobErrorCode(interstitialRequestError.getInterstitialError())));
        }

        /**
         * Errors on an ad that has already loaded are still reported to AdMob as load failures,
         * using the same code mapping.
         */
        @Override
        public final void onAdError(@NonNull InterstitialAd interstitialAd, @NonNull InterstitialError interstitialError) {
            Log.d(TAG, "Smaato interstitial ad failed to load. Error: " + interstitialError.toString());

            Objects.onNotNull(mInterstitialListener, listener -> listener
                    .onAdFailedToLoad(mapToAdMobErrorCode(interstitialError)));
        }

        @Override
        public final void onAdOpened(@NonNull InterstitialAd interstitialAd) {
            Log.d(TAG, "Smaato interstitial ad opened.");
            Objects.onNotNull(mInterstitialListener, CustomEventListener::onAdOpened);
        }

        @Override
        public final void onAdClosed(@NonNull InterstitialAd interstitialAd) {
            Log.d(TAG, "Smaato interstitial ad closed.");
            Objects.onNotNull(mInterstitialListener, CustomEventListener::onAdClosed);
        }

        @Override
        public final void onAdClicked(@NonNull InterstitialAd interstitialAd) {
            Log.d(TAG, "Smaato interstitial ad clicked.");
            Objects.onNotNull(mInterstitialListener, CustomEventListener::onAdClicked);
        }

        @Override
        public final void onAdImpression(@NonNull InterstitialAd interstitialAd) {
            // Impressions are only logged and are not forwarded to AdMob.
            Log.d(TAG, "Smaato interstitial ad impressed.");
        }

        @Override
        public final void onAdTTLExpired(@NonNull InterstitialAd interstitialAd) {
            Log.d(TAG, "Smaato interstitial ad expired.");
            // An expired ad is reported as a load failure with code 0, but the stored ad is not
            // cleared here.
            Objects.onNotNull(mInterstitialListener, listener ->
                    listener.onAdFailedToLoad(0));
        }
    }

    @Override
    public void showInterstitial() {
        // Both the loaded ad and the activity from the request are required. The ad is null if no
        // load has succeeded, and the activity is null if the context was not an Activity. Both
        // are null after onDestroy.
        if (smaInterstitialAd != null && activity != null) {
            Log.d(TAG, "Show Smaato interstitial ad.");
            smaInterstitialAd.showAd(activity);

        } else {
            Log.e(TAG, "Failed to show Smaato Interstitial ad due to not initialised interstitialAd and/or activity objects");
            // A failed show is reported through onAdFailedToLoad with code 0, the same path used
            // for load failures.
            Objects.onNotNull(mInterstitialListener, listener ->
                    listener.onAdFailedToLoad(0));
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the listener makes any later Smaato callback do nothing, because each one
        // forwards only through Objects.onNotNull.
        smaInterstitialAd = null;
        activity = null;
        mInterstitialListener = null;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
