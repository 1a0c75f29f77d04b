/*
 * Connects a Smaato native ad to AdMob mediation: loadAd builds a Smaato request and registers
 * this object as the ad's listener. The Smaato SDK then calls back here, and each callback is
 * passed on to the AdMob load or ad callback. Impressions that arrive before the ad mapper signals
 * are held in two flags and reported when it does. The shared lifecycle registry is resumed on
 * impression and destroyed in onDestroy, after which both callback fields are null.
 */
package com.smaato.sdk.adapters.admob.nativead;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.smaato.sdk.log.Logger;
import com.smaato.sdk.nativead.NativeAd;
import com.smaato.sdk.nativead.NativeAdError;
import com.smaato.sdk.nativead.NativeAdRenderer;
import com.smaato.sdk.nativead.NativeAdRequest;
import com.smaato.sdk.sys.Lifecycle;
import com.smaato.sdk.sys.LifecycleRegistry;
import com.smaato.sdk.util.HandlerCompat;

public class SMAAdMobNativeAd implements NativeAd.Listener {

    @NonNull public final Handler handler = HandlerCompat.create(Looper.getMainLooper());
    public final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    /**
     * Stays true until the mapper's callback runs; while it is true, impressions are only recorded
     * in impressed instead of being reported.
     */
    public boolean deferImpressionReport = true;
    public boolean impressed = false;

    public MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> mediationAdLoadCallback;
    public MediationAdCallback mediationAdCallback;

    public void loadAd(@NonNull String adSpaceId, boolean shouldReturnUrlsForImageAssets,
                @NonNull MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> mediationAdLoadCallback) {
        // Kept so the later onAdLoaded, onAdFailedToLoad and onTtlExpired callbacks can answer
        // this load.
        this.mediationAdLoadCallback = mediationAdLoadCallback;
        final NativeAdRequest adRequest = NativeAdRequest.builder()
                .adSpaceId(adSpaceId)
                .mediationAdapterVersion("20.3.0")
                .mediationNetworkSdkVersion("20.3.0")
                .mediationNetworkName("SMAAdMobSmaatoNativeAdapter")
                .shouldReturnUrlsForImageAssets(shouldReturnUrlsForImageAssets)
                .build();
        // The registry is passed with this load so the later ON_RESUME and ON_DESTROY events reach
        // the ad.
        NativeAd.loadAd(lifecycle, adRequest, this);
    }

    @Override
    public void onAdLoaded(@NonNull NativeAd nativeAd, @NonNull NativeAdRenderer renderer) {
        // AdMob returns its ad callback from onSuccess, and the impression and click reports use
        // it, so those reports have it only after this assignment.
        this.mediationAdCallback = mediationAdLoadCallback.onSuccess(
                new AdMobUnifiedAdMapper(renderer, () -> {
                    deferImpressionReport = false;

                    if (impressed) {
                        // Posting to the main-looper handler makes a stored impression be reported
                        // on the main thread.
                        handler.post(() -> mediationAdCallback.reportAdImpression());
                    }
                })
        );
    }

    @Override
    public void onAdFailedToLoad(@NonNull NativeAd nativeAd, @NonNull NativeAdError nativeAdError) {
        mediationAdLoadCallback.onFailure(createAdError(nativeAdError, "NativeAd failed to load."));
        Logger.w("NativeAd failed to load.");
    }

    @Override
    public void onAdImpressed(@NonNull NativeAd nativeAd) {
        // Moves the shared registry to the resumed state whenever Smaato reports an impression.
        lifecycle.dispatch(Lifecycle.Event.ON_RESUME);

        if (deferImpressionReport) {
            // Reported later, when the ad mapper's callback runs
            impressed = true;
        } else {
            mediationAdCallback.reportAdImpression();
        }
    }

    @Override
    public void onAdClicked(@NonNull NativeAd nativeAd) {
        mediationAdCallback.reportAdClicked();
    }

    @Override
    public void onTtlExpired(@NonNull NativeAd nativeAd) {
        // An expired ad is reported to AdMob as a load failure, which createAdError maps to the
        // internal error code.
        mediationAdLoadCallback.onFailure(createAdError(NativeAdError.INTERNAL_ERROR, "NativeAd expired."));
        Logger.w("NativeAd expired.");
    }

    public void onDestroy() {
        lifecycle.dispatch(Lifecycle.Event.ON_DESTROY);
        // Both callbacks are dropped here, so any listener call after onDestroy finds null fields.
        mediationAdCallback = null;
        mediationAdLoadCallback = null;
    }

    public final AdError createAdError(@NonNull NativeAdError nativeAdError, String description) {
        // VALIDATION_ERROR becomes an invalid request and NETWORK_ERROR a network error; every
        // other value becomes an internal error.
        switch (nativeAdError) {
            case VALIDATION_ERROR:
                return new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, description, "com.smaato.android.sdk");
            case NETWORK_ERROR:
                return new AdError(AdRequest.ERROR_CODE_NETWORK_ERROR, description, "com.smaato.android.sdk");
            default:
                return new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, description, "com.smaato.android.sdk");
        }
    }
}
