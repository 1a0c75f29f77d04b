/*
 * Connects a Smaato interstitial to AdMob mediation. loadAd stores AdMob's load callback, sets
 * mediation details on the Smaato SDK, and starts a load with this object as the event listener.
 * On success, AdMob receives a show action in exchange for an event callback, and later open,
 * close, click and impression events go through that callback. Load and show failures are turned
 * into AdMob errors by create. The two callback fields are the shared state: loadAd must run
 * before any listener event, and onDestroy clears both.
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
import com.smaato.sdk.adapters.admob.SMAAdError;
import com.smaato.sdk.interstitial.EventListener;
import com.smaato.sdk.interstitial.Interstitial;
import com.smaato.sdk.interstitial.InterstitialAd;
import com.smaato.sdk.interstitial.InterstitialError;
import com.smaato.sdk.interstitial.InterstitialRequestError;

public class SMAAdMobInterstitialAd implements EventListener {

    private static final String TAG = SMAAdMobInterstitialAd.class.getSimpleName();
    private MediationInterstitialAdCallback mediationInterstitialAdCallback;
    private MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback;

    /**
     * Maps each Smaato error kind to an AdMob error code under one fixed domain, keeping the
     * caller's message. AD_UNLOADED counts as an internal error, and any kind not listed falls
     * back to no-fill. For example, NO_AD_AVAILABLE gives ERROR_CODE_NO_FILL.
     */
    private AdError create(@NonNull InterstitialError interstitialError, String message) {
        switch (interstitialError) {
            case INTERNAL_ERROR:
                return new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, message,
                        "com.smaato.android.sdk");
            case INVALID_REQUEST:
                return new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, message,
                        "com.smaato.android.sdk");
            case NETWORK_ERROR:
                return new AdError(AdRequest.ERROR_CODE_NETWORK_ERROR, message,
                        "com.smaato.android.sdk");
            case NO_AD_AVAILABLE:
                return new AdError(AdRequest.ERROR_CODE_NO_FILL, message,
                        "com.smaato.android.sdk");
            case AD_UNLOADED:
                return new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, message,
                        "com.smaato.android.sdk");
            default:
                return new AdError(AdRequest.ERROR_CODE_NO_FILL, message,
                        "com.smaato.android.sdk");
        }
    }

    public void loadAd(@NonNull String adSpaceId, @NonNull String smaatoAdapterVersion,
                       @NonNull MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {
        Log.d(TAG, "Load Smaato interstitial ad...");

        // Stored before the load starts, because every listener callback below reads this field.
        this.mediationAdLoadCallback = mediationAdLoadCallback;

        // These static setters run before Interstitial.loadAd, so the request is made with this
        // mediation information already set.
        Interstitial.setMediationAdapterVersion(smaatoAdapterVersion);
        Interstitial.setMediationNetworkSDKVersion("20.3.0");
        Interstitial.setMediationNetworkName(SMAAdMobSmaatoInterstitialAdapter.class
                .getSimpleName());

        // Passing this as the listener is what sends the load result and later ad events to the
        // methods below.
        Interstitial.loadAd(adSpaceId, this);
    }

    //region ----- Interstitial.EventListener methods

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        Log.d(TAG, "Smaato interstitial ad loaded.");
        // onSuccess returns the event callback that the open, close, click and impression handlers
        // use. The lambda runs only when AdMob asks to show the ad. It can show only from an
        // Activity context; any other context is reported through the load callback as an
        // invalid-request error.
        mediationInterstitialAdCallback = mediationAdLoadCallback.onSuccess(context -> {
            if (context instanceof Activity) {
                interstitialAd.showAd((Activity) context);
            } else {
                String errMsg = "Failed to show Smaato Interstitial ad due to not initialised " +
                        "interstitialAd and/or activity objects";
                Log.e(TAG, errMsg);
                mediationAdLoadCallback.onFailure(SMAAdError.createInvalidRequestError(errMsg));
            }
        });
    }

    @Override
    public void onAdFailedToLoad(@NonNull InterstitialRequestError interstitialRequestError) {
        final String error = "Smaato interstitial ad failed to load. Error: "
                + interstitialRequestError.getInterstitialError().toString();
        Log.d(TAG, error);
        mediationAdLoadCallback
                .onFailure(create(interstitialRequestError.getInterstitialError(), error));
    }

    @Override
    public void onAdError(@NonNull InterstitialAd interstitialAd,
                          @NonNull InterstitialError interstitialError) {
        final String error = "Smaato interstitial ad failed to load. Error: "
                + interstitialError.toString();
        Log.d(TAG, error);
        // The event callback exists only after onAdLoaded, so a non-null value means the error
        // happened when showing. A null value means it happened before success and is reported as
        // a load failure.
        if (mediationInterstitialAdCallback != null) {
            mediationInterstitialAdCallback.onAdFailedToShow(create(interstitialError, error));
        } else {
            mediationAdLoadCallback.onFailure(create(interstitialError, error));
        }
    }

    @Override
    public void onAdOpened(@NonNull InterstitialAd interstitialAd) {
        Log.d(TAG, "Smaato interstitial ad opened.");
        // Open, close, click and impression events all use the event callback that onAdLoaded
        // stored.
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
        Log.d(TAG, "Smaato interstitial ad expired.");
        // Expiry is reported through the load callback as an invalid-request error and is not
        // mapped by create.
        mediationAdLoadCallback
                .onFailure(SMAAdError.createInvalidRequestError("Smaato interstitial ad expired."));
    }

    //endregion

    public void onDestroy() {
        // Clears both callbacks, so this instance no longer holds AdMob's load or event callbacks.
        mediationAdLoadCallback = null;
        mediationInterstitialAdCallback = null;

    }
}
