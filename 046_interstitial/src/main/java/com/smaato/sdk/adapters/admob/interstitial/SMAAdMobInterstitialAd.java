/*
 * Connects the Smaato interstitial SDK to AdMob mediation callbacks. loadAd stores the AdMob load
 * callback and starts a Smaato load with this object as the listener, so results come back through
 * the EventListener methods. A successful load gives AdMob a show lambda and keeps the show
 * callback it returns, which then receives open, close, click and impression events. Load errors,
 * ad errors and TTL expiry go to the load callback's onFailure. Both callbacks live in shared
 * fields, every use is null-guarded, and onDestroy clears them so later events are dropped.
 */
package com.smaato.sdk.adapters.admob.interstitial;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.smaato.sdk.adapters.admob.SMAAdError;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.interstitial.EventListener;
import com.smaato.sdk.interstitial.Interstitial;
import com.smaato.sdk.interstitial.InterstitialAd;
import com.smaato.sdk.interstitial.InterstitialError;
import com.smaato.sdk.interstitial.InterstitialRequestError;

public class SMAAdMobInterstitialAd implements EventListener {

    private static final String TAG = SMAAdMobInterstitialAd.class.getSimpleName();

    /**
     * Set by loadAd. It is null before the first load and after onDestroy, and load outcomes are
     * ignored while it is null.
     */
    private MediationAdLoadCallback mediationAdLoadCallback;
    /**
     * Assigned from the value onSuccess returns in onAdLoaded. It stays null until a load
     * succeeds, so show-time events that arrive earlier are ignored.
     */
    private MediationInterstitialAdCallback mediationInterstitialAdCallback;

    /**
     * Maps a Smaato error to an AdMob AdError that carries the given message and a fixed domain.
     * INVALID_REQUEST, NETWORK_ERROR and INTERNAL_ERROR keep matching codes, AD_UNLOADED also
     * becomes an internal error, and NO_AD_AVAILABLE or any other value becomes no fill. For
     * example, NETWORK_ERROR yields ERROR_CODE_NETWORK_ERROR.
     */
    private AdError create(final InterstitialError interstitialError, final String msg) {
        switch (interstitialError) {
            case INVALID_REQUEST:
                return new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, msg, "com.smaato.android.sdk");
            case NO_AD_AVAILABLE:
                return new AdError(AdRequest.ERROR_CODE_NO_FILL, msg, "com.smaato.android.sdk");
            case NETWORK_ERROR:
                return new AdError(AdRequest.ERROR_CODE_NETWORK_ERROR, msg, "com.smaato.android.sdk");
            case INTERNAL_ERROR:
                return new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, msg, "com.smaato.android.sdk");
            case AD_UNLOADED:
                return new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, msg, "com.smaato.android.sdk");
            default:
                return new AdError(AdRequest.ERROR_CODE_NO_FILL, msg, "com.smaato.android.sdk");
        }
    }

    public void loadAd(@NonNull String adSpaceId, @NonNull String smaatoAdapterVersion, @NonNull final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {
        Log.d(TAG, "Load Smaato interstitial ad...");

        // This must be stored before Interstitial.loadAd, because the listener methods read the
        // field when results arrive.
        this.mediationAdLoadCallback = mediationAdLoadCallback;
        // Mediation metadata is set on the static Interstitial before the load request is sent.
        Interstitial.setMediationAdapterVersion(smaatoAdapterVersion);
        Interstitial.setMediationNetworkSDKVersion("20.3.0");
        Interstitial.setMediationNetworkName(SMAAdMobSmaatoInterstitialAdapter.class.getSimpleName());
        Interstitial.loadAd(adSpaceId, this);
    }

    @Override
    public void onAdLoaded(@NonNull final InterstitialAd interstitialAd) {
        Log.d(TAG, "Smaato interstitial ad loaded.");

        // AdMob calls the lambda passed to onSuccess to show the ad with a context. The callback
        // onSuccess returns is kept in the field so that later events can reach AdMob.
        Objects.onNotNull(this.mediationAdLoadCallback, mediationAdLoadCallback ->
                mediationInterstitialAdCallback = (MediationInterstitialAdCallback) mediationAdLoadCallback.onSuccess((MediationInterstitialAd) context -> {
                    // Showing needs an Activity. Any other context is reported as an
                    // invalid-request failure through the show callback, and nothing is shown.
                    if (context instanceof Activity) {
                        interstitialAd.showAd((Activity) context);
                    } else {
                        final String errorMessage = "Failed to show Smaato Interstitial ad due to not initialised interstitialAd and/or activity objects";
                        Log.e(TAG, errorMessage);
                        // The field is read when show is attempted, so after onDestroy this
                        // failure is not reported.
                        Objects.onNotNull(this.mediationInterstitialAdCallback, showCallback -> showCallback.onAdFailedToShow(SMAAdError.createInvalidRequestError(errorMessage)));
                    }
                }));
    }

    @Override
    public void onAdFailedToLoad(@NonNull final InterstitialRequestError interstitialRequestError) {
        final String msg = "Smaato interstitial ad failed to load. Error: " + interstitialRequestError.getInterstitialError().toString();
        Log.d(TAG, msg);
        // Reports through the load callback using the code chosen by create. For example,
        // NO_AD_AVAILABLE becomes ERROR_CODE_NO_FILL.
        Objects.onNotNull(this.mediationAdLoadCallback, mediationAdLoadCallback -> mediationAdLoadCallback.onFailure(create(interstitialRequestError.getInterstitialError(), msg)));
    }

    @Override
    public void onAdError(@NonNull final InterstitialAd interstitialAd, @NonNull final InterstitialError interstitialError) {
        final String msg = "Smaato interstitial ad failed to load. Error: " + interstitialError.toString();
        Log.d(TAG, msg);
        // Same path as onAdFailedToLoad, except that the InterstitialError arrives directly. The
        // show callback is not used here.
        Objects.onNotNull(this.mediationAdLoadCallback, mediationAdLoadCallback -> mediationAdLoadCallback.onFailure(create(interstitialError, msg)));
    }

    @Override
    public void onAdOpened(@NonNull final InterstitialAd interstitialAd) {
        Log.d(TAG, "Smaato interstitial ad opened.");
        // Forwarded only after a successful load has set the show callback.
        Objects.onNotNull(this.mediationInterstitialAdCallback, MediationInterstitialAdCallback::onAdOpened);
    }

    @Override
    public void onAdClosed(@NonNull final InterstitialAd interstitialAd) {
        Log.d(TAG, "Smaato interstitial ad closed.");
        Objects.onNotNull(this.mediationInterstitialAdCallback, MediationInterstitialAdCallback::onAdClosed);
    }

    @Override
    public void onAdClicked(@NonNull final InterstitialAd interstitialAd) {
        Log.d(TAG, "Smaato interstitial ad clicked.");
        Objects.onNotNull(this.mediationInterstitialAdCallback, MediationAdCallback::reportAdClicked);
    }

    @Override
    public void onAdImpression(@NonNull final InterstitialAd interstitialAd) {
        Log.d(TAG, "Smaato interstitial ad impressed.");
        Objects.onNotNull(this.mediationInterstitialAdCallback, MediationAdCallback::reportAdImpression);
    }

    @Override
    public void onAdTTLExpired(@NonNull InterstitialAd interstitialAd) {
        Log.d(TAG, "Smaato interstitial ad expired.");
        // Expiry is reported as an invalid-request failure through the load callback, not through
        // the show callback.
        Objects.onNotNull(this.mediationAdLoadCallback, mediationAdLoadCallback -> mediationAdLoadCallback.onFailure(SMAAdError.createInvalidRequestError("Smaato interstitial ad expired.")));
    }

    /**
     * Drops both callbacks, so later Smaato events and show failures no longer reach AdMob. The
     * adapter's registered destroy action calls this.
     */
    public void onDestroy() {
        this.mediationAdLoadCallback = null;
        this.mediationInterstitialAdCallback = null;
    }
}
