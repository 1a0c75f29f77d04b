/*
 * Connects the Smaato interstitial SDK to AdMob mediation. loadAd keeps AdMob's load callback,
 * puts mediation details on the static Interstitial class, then starts a Smaato load with this
 * object as the listener. Smaato reports results through the EventListener methods. A successful
 * load gives AdMob a MediationInterstitialAd that shows the ad, and AdMob returns the interstitial
 * callback that later open, close, click and impression events go to. Load failures and errors are
 * turned into AdMob errors by create, and onDestroy drops both callbacks.
 */
package com.smaato.sdk.adapters.admob.interstitial;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.smaato.sdk.adapters.admob.SMAAdError;
import com.smaato.sdk.interstitial.EventListener;
import com.smaato.sdk.interstitial.Interstitial;
import com.smaato.sdk.interstitial.InterstitialAd;
import com.smaato.sdk.interstitial.InterstitialError;
import com.smaato.sdk.interstitial.InterstitialRequestError;

// SMAAdMobInterstitialAd is notified of Smaato Interstitial Ad State Changes and forwards them to AdMob
public class SMAAdMobInterstitialAd implements EventListener {
    /**
     * Holds the AdMob load callback; failures and the expiry notice report through it.
     */
    private final static String TAG = SMAAdMobInterstitialAd.class.getSimpleName();

    /**
     * Set by loadAd and used for failure reports and for handing over the success result;
     * onDestroy clears it.
     */
    private MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback;
    /**
     * Stays null until onAdLoaded stores what AdMob's onSuccess returns; the show lambda and the
     * open, close, click and impression events all read it.
     */
    private MediationInterstitialAdCallback mediationInterstitialAdCallback;

    public SMAAdMobInterstitialAd() {
    }

    public void loadAd(@NonNull String adSpaceId,
                       @NonNull String adapterVersion,
                       @NonNull MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {
        Log.d(TAG, "Load Smaato interstitial ad...");
        this.mediationAdLoadCallback = mediationAdLoadCallback;

        // These static settings are made before the load starts; the network SDK version is the
        // Play services version code turned into text.
        Interstitial.setMediationAdapterVersion(adapterVersion);
        Interstitial.setMediationNetworkSDKVersion(String.valueOf(GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE));
        Interstitial.setMediationNetworkName("SMAAdMobSmaatoInterstitialAdapter");

        // Passing this as the listener routes every result of the load to the EventListener
        // methods below.
        Interstitial.loadAd(adSpaceId, this);
    }

    // State change callbacks
    @Override
    public void onAdLoaded(@NonNull final InterstitialAd interstitialAd) {
        Log.d(TAG, "Smaato interstitial ad loaded.");
        // Showing needs an Activity; any other context is reported as an invalid-request show
        // failure through the interstitial ad callback.
        MediationInterstitialAd mediationInterstitialAd = context -> {
            if (context instanceof Activity) {
                interstitialAd.showAd((Activity) context);
            } else {
                String errorMessage = "Failed to show Smaato Interstitial ad due to not initialised interstitialAd and/or activity objects";
                Log.e(TAG, errorMessage);
                mediationInterstitialAdCallback.onAdFailedToShow(SMAAdError.createInvalidRequestError(errorMessage));
            }
        };
        // The lambda reads this field only when AdMob calls show, so the value assigned here after
        // onSuccess returns is the one it uses.
        mediationInterstitialAdCallback = mediationAdLoadCallback.onSuccess(mediationInterstitialAd);
    }

    @Override
    public void onAdFailedToLoad(@NonNull InterstitialRequestError requestError) {
        String message = "Smaato interstitial ad failed to load. Error: " + requestError.getInterstitialError().toString();
        Log.d(TAG, message);
        // The nested InterstitialError gives the AdMob code through create, and the logged message
        // becomes the error message.
        mediationAdLoadCallback.onFailure(create(requestError.getInterstitialError(), message));
    }

    @Override
    public void onAdError(@NonNull InterstitialAd interstitialAd, @NonNull InterstitialError error) {
        String message = "Smaato interstitial ad failed to load. Error: " + error.toString();
        Log.d(TAG, message);
        // An error on an ad that was already handed out is also reported as a load failure, with
        // its code mapped by create.
        mediationAdLoadCallback.onFailure(create(error, message));
    }

    @Override
    public void onAdOpened(@NonNull InterstitialAd interstitialAd) {
        Log.d(TAG, "Smaato interstitial ad opened.");
        mediationInterstitialAdCallback.onAdOpened();
    }

    @Override
    public void onAdClosed(@NonNull InterstitialAd interstitialAd) {
        Log.d(TAG, "Smaato interstitial ad closed.");
        mediationInterstitialAdCallback.onAdClosed();
    }

    @Override
    public void onAdClicked(@NonNull InterstitialAd interstitialAd) {
        Log.d(TAG, "Smaato interstitial ad clicked.");
        mediationInterstitialAdCallback.reportAdClicked();
    }

    @Override
    public void onAdImpression(@NonNull InterstitialAd interstitialAd) {
        Log.d(TAG, "Smaato interstitial ad impressed.");
        mediationInterstitialAdCallback.reportAdImpression();
    }

    @Override
    public void onAdTTLExpired(@NonNull InterstitialAd interstitialAd) {
        String message = "Smaato interstitial ad expired.";
        Log.d(TAG, message);
        // Expiry goes to the load callback as an invalid-request error rather than to the
        // interstitial callback.
        mediationAdLoadCallback.onFailure(SMAAdError.createInvalidRequestError(message));
    }

    /**
     * Called through the destroy action that the adapter registers.
     */
    public void onDestroy() {
        mediationAdLoadCallback = null;
        mediationInterstitialAdCallback = null;
    }

    /**
     * Maps a Smaato error to an AdMob error code, keeps the message and always uses the same error
     * domain. For example, NO_AD_AVAILABLE becomes ERROR_CODE_NO_FILL, both INTERNAL_ERROR and
     * AD_UNLOADED become ERROR_CODE_INTERNAL_ERROR, and any value not listed falls back to
     * ERROR_CODE_NO_FILL.
     */
    private static AdError create(@NonNull InterstitialError smaatoError, String message) {
        switch (smaatoError) {
            case INTERNAL_ERROR:
                return new AdError(
                        AdRequest.ERROR_CODE_INTERNAL_ERROR, message, "com.smaato.android.sdk");
            case INVALID_REQUEST:
                return new AdError(
                        AdRequest.ERROR_CODE_INVALID_REQUEST, message, "com.smaato.android.sdk");
            case NETWORK_ERROR:
                return new AdError(
                        AdRequest.ERROR_CODE_NETWORK_ERROR, message, "com.smaato.android.sdk");
            case NO_AD_AVAILABLE:
                return new AdError(
                        AdRequest.ERROR_CODE_NO_FILL, message, "com.smaato.android.sdk");
            case AD_UNLOADED:
                return new AdError(
                        AdRequest.ERROR_CODE_INTERNAL_ERROR, message, "com.smaato.android.sdk");
            default:
                return new AdError(
                        AdRequest.ERROR_CODE_NO_FILL, message, "com.smaato.android.sdk");
        }
    }
}
