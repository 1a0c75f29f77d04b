/*
 * Bridges one Smaato interstitial load into AdMob's mediation callbacks. loadAd stores AdMob's
 * load callback, sets the mediation details on Interstitial and requests an ad with this object as
 * the listener, so every Smaato result returns through the EventListener methods below. On a
 * successful load it gives AdMob a show function and keeps the per-ad callback AdMob returns; that
 * callback then receives open, close, click, impression and show-failure events. Errors go to the
 * per-ad callback once it exists and to the load callback before that, and onDestroy drops both
 * callbacks so later events are only logged.
 */
package com.smaato.sdk.adapters.admob.interstitial;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

    private static final String TAG = SMAAdMobInterstitialAd.class
            .getSimpleName();

    /**
     * Set by loadAd and cleared by onDestroy; every use is null-checked, so events that arrive
     * before a load or after destroy are not forwarded.
     */
    @Nullable
    private MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback;
    /**
     * Stays null until AdMob's onSuccess returns it, so a non-null value marks a reported load
     * success; onAdError and onAdTTLExpired rely on this to choose where to report.
     */
    @Nullable
    private MediationInterstitialAdCallback mediationInterstitialAdCallback;

    public void loadAd(@NonNull String adSpaceId,
                       @NonNull String adapterVersion,
                       @NonNull MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {
        Log.d(TAG, "Load Smaato interstitial ad...");
        // Stored before the request starts so that the listener methods have a target when Smaato
        // reports back for this request.
        this.mediationAdLoadCallback = mediationAdLoadCallback;

        // The adapter version is the one passed in, the network SDK version the AdMob version, and
        // the adapter class name the network name, all set ahead of the request.
        Interstitial.setMediationAdapterVersion(adapterVersion);
        Interstitial.setMediationNetworkSDKVersion(BuildConfig.ADMOB_VERSION_NAME);
        Interstitial.setMediation(true);
        Interstitial.setMediationNetworkName(SMAAdMobSmaatoInterstitialAdapter.class.getSimpleName());
        // This object is the listener, so results for this ad space id arrive in onAdLoaded,
        // onAdFailedToLoad and the other event methods.
        Interstitial.loadAd(adSpaceId, this);
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        Log.d(TAG, "Smaato interstitial ad loaded.");
        if (mediationAdLoadCallback != null) {
            // The lambda is the show function AdMob calls later; it reads the field when it runs,
            // so it sees the callback assigned from this onSuccess result.
            mediationInterstitialAdCallback = mediationAdLoadCallback.onSuccess(context -> {
                // Showing needs an Activity; any other context is reported as a show failure on
                // the ad callback and nothing is shown.
                if (context instanceof Activity) {
                    interstitialAd.showAd((Activity) context);
                } else {
                    String errMsg = "Failed to show Smaato Interstitial ad due to not initialised interstitialAd and/or activity objects";
                    Log.e(TAG, errMsg);
                    if (mediationInterstitialAdCallback != null) {
                        // The null check skips the report if onDestroy has already cleared the
                        // callback before AdMob tried to show.
                        mediationInterstitialAdCallback.onAdFailedToShow(SMAAdError.createInvalidRequestError(errMsg));
                    }
                }
            });
        }
    }

    @Override
    public void onAdFailedToLoad(@NonNull InterstitialRequestError interstitialRequestError) {
        String errorMessage = "Smaato interstitial ad failed to load. Error: " + interstitialRequestError.getInterstitialError().toString();
        Log.d(TAG, errorMessage);

        if (mediationAdLoadCallback != null) {
            // Load failures go only to the load callback, with the Smaato error mapped to an AdMob
            // code by create.
            mediationAdLoadCallback.onFailure(create(interstitialRequestError.getInterstitialError(), errorMessage));
        }
    }

    @Override
    public void onAdError(@NonNull InterstitialAd interstitialAd, @NonNull InterstitialError interstitialError) {
        String errorMessage = "Smaato interstitial ad failed to load. Error: " + interstitialError.toString();
        Log.d(TAG, errorMessage);

        // The per-ad callback is preferred: for example, an error after onSuccess becomes
        // onAdFailedToShow, while an error before any success becomes a load failure.
        if (mediationInterstitialAdCallback != null) {
            mediationInterstitialAdCallback.onAdFailedToShow(create(interstitialError, errorMessage));
        } else if (mediationAdLoadCallback != null) {
            mediationAdLoadCallback.onFailure(create(interstitialError, errorMessage));
        }
    }

    @Override
    public void onAdOpened(@NonNull InterstitialAd interstitialAd) {
        Log.d(TAG, "Smaato interstitial ad opened.");
        // Lifecycle events are forwarded only after a load success and before onDestroy; otherwise
        // they are just logged.
        if (mediationInterstitialAdCallback != null) {
            mediationInterstitialAdCallback.onAdOpened();
        }
    }

    @Override
    public void onAdClosed(@NonNull InterstitialAd interstitialAd) {
        Log.d(TAG, "Smaato interstitial ad closed.");
        if (mediationInterstitialAdCallback != null) {
            mediationInterstitialAdCallback.onAdClosed();
        }
    }

    @Override
    public void onAdClicked(@NonNull InterstitialAd interstitialAd) {
        Log.d(TAG, "Smaato interstitial ad clicked.");

        if (mediationInterstitialAdCallback != null) {
            mediationInterstitialAdCallback.reportAdClicked();
        }
    }

    @Override
    public void onAdImpression(@NonNull InterstitialAd interstitialAd) {
        Log.d(TAG, "Smaato interstitial ad impressed.");

        if (mediationInterstitialAdCallback != null) {
            mediationInterstitialAdCallback.reportAdImpression();
        }
    }

    /**
     * Expiry is reported as an invalid-request failure on the load callback, not through the show
     * callback, and only while no load success has been reported.
     */
    @Override
    public void onAdTTLExpired(@NonNull InterstitialAd interstitialAd) {
        String errorMessage = "Smaato interstitial ad expired.";
        Log.d(TAG, errorMessage);

        if (mediationAdLoadCallback != null && mediationInterstitialAdCallback == null) {
            mediationAdLoadCallback.onFailure(SMAAdError.createInvalidRequestError(errorMessage));
        }
    }

    /**
     * Only the AdMob callbacks are released here; after this call, Smaato events for this ad are
     * logged but reach AdMob through neither callback.
     */
    public void onDestroy() {
        this.mediationAdLoadCallback = null;
        this.mediationInterstitialAdCallback = null;
    }

    /**
     * Maps Smaato errors to AdMob codes in the "com.smaato.android.sdk" domain: INTERNAL_ERROR and
     * AD_UNLOADED give the internal error code (0), INVALID_REQUEST the invalid request code (1),
     * NETWORK_ERROR the network error code (2), NO_AD_AVAILABLE and any other value the no fill
     * code (3). For example, a network failure reaches AdMob as code 2.
     */
    private AdError create(@NonNull InterstitialError interstitialError, String errorMessage) {
        switch (interstitialError) {
            case INTERNAL_ERROR:
                return new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, errorMessage, "com.smaato.android.sdk");
            case INVALID_REQUEST:
                return new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, errorMessage, "com.smaato.android.sdk");
            case NETWORK_ERROR:
                return new AdError(AdRequest.ERROR_CODE_NETWORK_ERROR, errorMessage, "com.smaato.android.sdk");
            case NO_AD_AVAILABLE:
                return new AdError(AdRequest.ERROR_CODE_NO_FILL, errorMessage, "com.smaato.android.sdk");
            case AD_UNLOADED:
                return new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, errorMessage, "com.smaato.android.sdk");
            default:
                return new AdError(AdRequest.ERROR_CODE_NO_FILL, errorMessage, "com.smaato.android.sdk");
        }
    }
}
