/*
 * Adapts Smaato's interstitial SDK to AdMob's custom event interstitial contract.
 * requestInterstitialAd checks the context, reads the ad space ID from the server parameter, sets
 * mediation metadata and starts an asynchronous Smaato load. The inner event listener stores the
 * loaded ad and forwards each Smaato event to the saved AdMob listener, converting Smaato errors
 * to AdMob error codes. showInterstitial works only after a successful load, and onDestroy clears
 * the shared fields so that later SDK callbacks are dropped.
 */
package com.smaato.sdk.adapters.admob.interstitial;

import static com.smaato.sdk.core.util.Objects.onNotNull;
import static com.smaato.sdk.core.util.TextUtils.isEmpty;
import static com.smaato.sdk.core.util.TextUtils.parseQueryToCaseInsensitiveMap;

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
import com.smaato.sdk.interstitial.EventListener;
import com.smaato.sdk.interstitial.Interstitial;
import com.smaato.sdk.interstitial.InterstitialAd;
import com.smaato.sdk.interstitial.InterstitialError;
import com.smaato.sdk.interstitial.InterstitialRequestError;

import java.util.Map;

public class SMAAdMobSmaatoInterstitialAdapter implements CustomEventInterstitial {
    /**
     * Set on every request and cleared by onDestroy; all forwarding goes through onNotNull, so
     * callbacks that arrive after destroy are ignored rather than throwing.
     */
    @Nullable
    public CustomEventInterstitialListener mInterstitialListener;

    /**
     * Stays null until the inner listener's onAdLoaded fires; showInterstitial refuses to show
     * while it is null.
     */
    @Nullable
    public InterstitialAd smaInterstitialAd;
    @Nullable
    public SMAInterstitialEventListener smaEventListener;
    /**
     * Kept from the request context because the Smaato ad is shown with an Activity, not a plain
     * Context.
     */
    @Nullable
    public Activity activity;

    @Override
    public void requestInterstitialAd(@NonNull final Context context,
                                      @NonNull final CustomEventInterstitialListener listener,
                                      @NonNull String serverParameter,
                                      @NonNull final MediationAdRequest mediationAdRequest,
                                      @NonNull final Bundle customEventExtras) {

        // Stored before any validation so that the early-return failure paths below can report
        // through it.
        this.mInterstitialListener = listener;

        // With a non-Activity context nothing is loaded and AdMob gets an internal error code;
        // activity and smaEventListener stay unset.
        if (!(context instanceof Activity)) {
            Log.e("SMAAdMobSmaatoInterstitialAdapter", "Error: Context is not an instance of Activity.");
            mInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
            return;
        }
        activity = (Activity) context;
        smaEventListener = new SMAInterstitialEventListener();

        // A query-style value such as adSpaceId=12345 is split into key/value pairs, giving 12345
        // for the lookup below.
        Map<String, String> serverParameters = parseQueryToCaseInsensitiveMap(serverParameter);
        String adSpaceId = serverParameters.get("adSpaceId");
        // A missing key and an empty value both end here, and AdMob is told the request is
        // invalid.
        if (isEmpty(adSpaceId)) {
            Log.e("SMAAdMobSmaatoInterstitialAdapter", "AdSpaceId can not be extracted. Please check your configuration on AdMob dashboard.");
            mInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        Log.d("SMAAdMobSmaatoInterstitialAdapter", "Load Smaato interstitial ad...");
        // provide Mediation adapter version
        Interstitial.setMediationAdapterVersion("com.google.android.gms:play-services-ads:18.2.0");
        // provide Mediation Network SDK version
        Interstitial.setMediationNetworkSDKVersion("com.google.android.gms:play-services-ads:18.2.0");
        // provide Mediation Network name
        Interstitial.setMediationNetworkName("SMAAdMobSmaatoInterstitialAdapter");
        // Load the interstitial ad
        Interstitial.loadAd(adSpaceId, smaEventListener);
    }

    @Override
    public void showInterstitial() {
        // Showing before a load has succeeded, or after onDestroy has cleared the fields, takes
        // the else branch and reports an internal error code.
        if (smaInterstitialAd != null && activity != null) {
            Log.d("SMAAdMobSmaatoInterstitialAdapter", "Show Smaato interstitial ad.");
            smaInterstitialAd.showAd(activity);
        } else {
            Log.e("SMAAdMobSmaatoInterstitialAdapter", "Failed to show Smaato Interstitial ad due to not initialised interstitialAd and/or activity objects");
            onNotNull(mInterstitialListener, listener ->
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR));
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the listener makes every later forwarding call in the inner class a no-op.
        smaInterstitialAd = null;
        activity = null;
        mInterstitialListener = null;
    }

    /**
     * The Smaato ad needs no pause handling here.
     */
    @Override
    public void onPause() {

    }

    /**
     * The Smaato ad needs no resume handling here.
     */
    @Override
    public void onResume() {

    }

    /**
     * Inner (non-static) class so that it can write smaInterstitialAd and read
     * mInterstitialListener on the enclosing adapter.
     */
    public class SMAInterstitialEventListener implements EventListener {

        @Override
        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
            Log.d("SMAAdMobSmaatoInterstitialAdapter", "Smaato interstitial ad loaded.");
            // The ad is stored before AdMob is notified, so a showInterstitial call made from
            // AdMob's onAdLoaded already finds it.
            smaInterstitialAd = interstitialAd;
            onNotNull(mInterstitialListener, CustomEventInterstitialListener::onAdLoaded);
        }

        @Override
        public void onAdFailedToLoad(@NonNull InterstitialRequestError interstitialRequestError) {
            Log.d("SMAAdMobSmaatoInterstitialAdapter", "Smaato interstitial ad failed to load. Error: " + interstitialRequestError.getInterstitialError().toString());
            // The Smaato error is converted with mapToAdMobErrorCode; for example NETWORK_ERROR
            // reaches AdMob as ERROR_CODE_NETWORK_ERROR.
            onNotNull(mInterstitialListener, listener ->
                    listener.onAdFailedToLoad(mapToAdMobErrorCode(interstitialRequestError.getInterstitialError())));
        }

        @Override
        public void onAdError(@NonNull InterstitialAd interstitialAd, @NonNull InterstitialError interstitialError) {
            Log.d("SMAAdMobSmaatoInterstitialAdapter", "Smaato interstitial ad failed to load. Error: " + interstitialError.toString());
            onNotNull(mInterstitialListener, listener ->
                    listener.onAdFailedToLoad(mapToAdMobErrorCode(interstitialError)));
        }

        @Override
        public void onAdOpened(@NonNull InterstitialAd interstitialAd) {
            Log.d("SMAAdMobSmaatoInterstitialAdapter", "Smaato interstitial ad opened.");
            onNotNull(mInterstitialListener, CustomEventInterstitialListener::onAdOpened);
        }

        @Override
        public void onAdClosed(@NonNull InterstitialAd interstitialAd) {
            Log.d("SMAAdMobSmaatoInterstitialAdapter", "Smaato interstitial ad closed.");
            onNotNull(mInterstitialListener, CustomEventInterstitialListener::onAdClosed);
        }

        @Override
        public void onAdClicked(@NonNull InterstitialAd interstitialAd) {
            Log.d("SMAAdMobSmaatoInterstitialAdapter", "Smaato interstitial ad clicked.");
            onNotNull(mInterstitialListener, CustomEventInterstitialListener::onAdClicked);
        }

        @Override
        public void onAdImpression(@NonNull InterstitialAd interstitialAd) {
            // Impressions are logged only; nothing is forwarded to AdMob.
            Log.d("SMAAdMobSmaatoInterstitialAdapter", "Smaato interstitial ad impressed.");
        }

        @Override
        public void onAdTTLExpired(@NonNull InterstitialAd interstitialAd) {
            Log.d("SMAAdMobSmaatoInterstitialAdapter", "Smaato interstitial ad expired.");
            // Expiry of the loaded ad is passed to AdMob as a load failure with an internal error
            // code.
            onNotNull(mInterstitialListener, listener ->
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR));
        }

        /**
         * INTERNAL_ERROR and AD_UNLOADED both become internal error, INVALID_REQUEST and
         * NETWORK_ERROR keep their matching codes.
         */
        public final int mapToAdMobErrorCode(@NonNull InterstitialError interstitialError) {
            switch (interstitialError) {
                case INTERNAL_ERROR:
                    return AdRequest.ERROR_CODE_INTERNAL_ERROR;

                case INVALID_REQUEST:
                    return AdRequest.ERROR_CODE_INVALID_REQUEST;

                case NETWORK_ERROR:
                    return AdRequest.ERROR_CODE_NETWORK_ERROR;

                case AD_UNLOADED:
                    return AdRequest.ERROR_CODE_INTERNAL_ERROR;

                // Every other Smaato error value, including any added to the enum later, becomes
                // no fill.
                default:
                    return AdRequest.ERROR_CODE_NO_FILL;
            }
        }
    }
}
