/*
 * Bridges a Smaato interstitial into AdMob mediation. loadAd keeps AdMob's load callback and
 * starts a Smaato load with this object as the listener, so Smaato's events arrive through the
 * EventListener methods. On load success, AdMob's load callback receives a show handler and
 * returns a show-time callback, which later opened, closed, clicked and impression events are
 * forwarded to. Whether that show-time callback is set decides if errors and expiry go down the
 * load path or the show path. Smaato error kinds become AdMob AdErrors through create, and
 * onDestroy drops both callback references.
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

    /**
     * Set by loadAd before the Smaato load starts, because load results are reported through it.
     */
    public MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback;
    /**
     * Null until onAdLoaded reports success to AdMob; a non-null value marks that the ad has
     * reached the show stage.
     */
    public MediationInterstitialAdCallback mediationInterstitialAdCallback;

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        Log.d(SMAAdMobInterstitialAd.class.getSimpleName(), "Smaato interstitial ad loaded.");
        // The lambda acts as the MediationInterstitialAd that AdMob later asks to show with a
        // Context; onSuccess returns the callback for show-time events, which is stored here.
        this.mediationInterstitialAdCallback = mediationAdLoadCallback.onSuccess(context -> {
            // Smaato can only show the ad on an Activity. Any other Context produces an
            // invalid-request error through the show-time callback.
            if (context instanceof Activity) {
                interstitialAd.showAd((Activity) context);
            } else {
                Log.e(SMAAdMobInterstitialAd.class.getSimpleName(), "Failed to show Smaato Interstitial ad due to not initialised interstitialAd and/or activity objects");
                // The field is read when AdMob asks to show, after onSuccess has returned, so it
                // refers to the stored show-time callback.
                mediationInterstitialAdCallback.onAdFailedToShow(SMAAdError.createInvalidRequestError("Failed to show Smaato Interstitial ad due to not initialised interstitialAd and/or activity objects"));
            }
        });
    }

    @Override
    public void onAdFailedToLoad(@NonNull InterstitialRequestError exception) {
        String errorMessage = "Smaato interstitial ad failed to load. Error: " + exception.getInterstitialError().toString();
        Log.d(SMAAdMobInterstitialAd.class.getSimpleName(), errorMessage);
        // Unlike onAdError, this path never checks the show-time callback and always reports to
        // the load callback, with the error mapped through create.
        mediationAdLoadCallback.onFailure(create(exception.getInterstitialError(),errorMessage));
    }

    @Override
    public void onAdError(@NonNull InterstitialAd interstitialAd, @NonNull InterstitialError error) {
        String errorMessage = "Smaato interstitial ad failed to load. Error: " + error.toString();
        Log.d(SMAAdMobInterstitialAd.class.getSimpleName(), errorMessage);
        // After a load success, an error counts as a show failure; before it, the error ends the
        // load.
        if (mediationInterstitialAdCallback != null) {
            mediationInterstitialAdCallback.onAdFailedToShow(create(error, errorMessage));
        } else {
            mediationAdLoadCallback.onFailure(create(error, errorMessage));
        }
    }

    @Override
    public void onAdOpened(@NonNull InterstitialAd interstitialAd) {
        Log.d(SMAAdMobInterstitialAd.class.getSimpleName(), "Smaato interstitial ad opened.");
        mediationInterstitialAdCallback.onAdOpened();
    }

    @Override
    public void onAdClosed(@NonNull InterstitialAd interstitialAd) {
        Log.d(SMAAdMobInterstitialAd.class.getSimpleName(), "Smaato interstitial ad closed.");
        mediationInterstitialAdCallback.onAdClosed();
    }

    @Override
    public void onAdClicked(@NonNull InterstitialAd interstitialAd) {
        Log.d(SMAAdMobInterstitialAd.class.getSimpleName(), "Smaato interstitial ad clicked.");
        mediationInterstitialAdCallback.reportAdClicked();
    }

    @Override
    public void onAdImpression(@NonNull InterstitialAd interstitialAd) {
        Log.d(SMAAdMobInterstitialAd.class.getSimpleName(), "Smaato interstitial ad impressed.");
        mediationInterstitialAdCallback.reportAdImpression();
    }

    @Override
    public void onAdTTLExpired(@NonNull InterstitialAd interstitialAd) {
        Log.d(SMAAdMobInterstitialAd.class.getSimpleName(), "Smaato interstitial ad expired.");
        // TTL expiry goes to AdMob as an invalid-request failure through the load callback, not
        // the show-time one, and only while no load success has been reported.
        if (mediationInterstitialAdCallback == null) {
            mediationAdLoadCallback.onFailure(SMAAdError.createInvalidRequestError("Smaato interstitial ad expired."));
        }
    }

    public void loadAd(@NonNull String adSpaceId,
                @NonNull String adapterVersion,
                @NonNull MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {
        Log.d(SMAAdMobInterstitialAd.class.getSimpleName(), "Load Smaato interstitial ad...");

        // Stored before Interstitial.loadAd because the listener methods report results through
        // this field.
        this.mediationAdLoadCallback = mediationAdLoadCallback;
        // The adapter version, the AdMob SDK version and the adapter class name are set on
        // Interstitial before the load call; the name resolves to
        // SMAAdMobSmaatoInterstitialAdapter.
        Interstitial.setMediationAdapterVersion(adapterVersion);
        Interstitial.setMediationNetworkSDKVersion(BuildConfig.ADMOB_VERSION_NAME);
        String adapterName = SMAAdMobSmaatoInterstitialAdapter.class.getSimpleName();
        Interstitial.setMediationNetworkName(adapterName);

        Interstitial.loadAd(adSpaceId, this);
    }

    public void onDestroy() {
        // Called by the destroy action the adapter registers; it clears both AdMob callbacks so
        // this object no longer holds them.
        this.mediationAdLoadCallback = null;
        this.mediationInterstitialAdCallback = null;
    }

    @NonNull
    public final AdError create(@NonNull InterstitialError error, String errorMessage) {
        // Maps each Smaato error kind to an AdMob code under a fixed domain. For example,
        // NETWORK_ERROR gives ERROR_CODE_NETWORK_ERROR, and both INTERNAL_ERROR and AD_UNLOADED
        // give ERROR_CODE_INTERNAL_ERROR.
        switch (error) {
            case INVALID_REQUEST: return new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, errorMessage, "com.smaato.android.sdk");
            case NETWORK_ERROR:   return new AdError(AdRequest.ERROR_CODE_NETWORK_ERROR, errorMessage, "com.smaato.android.sdk");
            case NO_AD_AVAILABLE: return new AdError(AdRequest.ERROR_CODE_NO_FILL, errorMessage, "com.smaato.android.sdk");
            case INTERNAL_ERROR:  return new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, errorMessage, "com.smaato.android.sdk");
            case AD_UNLOADED:     return new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, errorMessage, "com.smaato.android.sdk");
        }
        // Any kind not matched above falls back to the no-fill code.
        return new AdError(AdRequest.ERROR_CODE_NO_FILL, errorMessage, "com.smaato.android.sdk");
    }
}
