package com.smaato.sdk.adapters.admob.nativead;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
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

/**
 * Bridges Smaato NativeAd callbacks to AdMob mediation callbacks. An impression is not reported to
 * AdMob until trackViews has run.
 */
public class SMAAdMobNativeAd implements NativeAd.Listener {

    private final Handler handler = HandlerCompat.create(Looper.getMainLooper());
    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    /**
     * Stays true until the trackViews runnable runs. While it is true, impressed records an
     * impression to report later.
     */
    private boolean deferImpressionReport = true;
    private boolean impressed = false;

    private MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> mediationAdLoadCallback;

    // not to leak, just passed from mediationAdLoadCallback in onAdLoaded
    private MediationAdCallback mediationAdCallback;

    public void loadAd(@NonNull final String adSpaceId,
                       final boolean shouldReturnUrlsForImageAssets,
                       @NonNull final MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> mediationAdLoadCallback) {
        this.mediationAdLoadCallback = mediationAdLoadCallback;

        final NativeAdRequest adRequest = NativeAdRequest.builder()
                .adSpaceId(adSpaceId)
                .shouldReturnUrlsForImageAssets(shouldReturnUrlsForImageAssets)
                .build();
        NativeAd.loadAd(lifecycle, adRequest, this);
    }

    @Override
    public void onAdLoaded(@NonNull NativeAd nativeAd, @NonNull NativeAdRenderer renderer) {
        // The callback returned by onSuccess is what later impression and click reports go
        // through.
        mediationAdCallback = mediationAdLoadCallback.onSuccess(new AdMobUnifiedAdMapper(renderer, () -> {
            // runnable that is called in trackViews() call
            deferImpressionReport = false;

            if (impressed) {
                // if we deferred impression, but we had onAdImpressed call, we should report impression now otherwise it won't be called
                // we can't report impression synchronously, because AdMob expects impression report after call to trackViews was ended
                handler.post(() -> {
                    if (mediationAdCallback != null) {
                        mediationAdCallback.reportAdImpression();
                    }
                });
            }
        }));
    }

    @Override
    public void onAdFailedToLoad(@NonNull NativeAd nativeAd, @NonNull NativeAdError nativeAdError) {
        String message = "NativeAd failed to load.";
        mediationAdLoadCallback.onFailure(createAdError(nativeAdError, message));
        Logger.w("NativeAd failed to load.");
    }

    @Override
    public void onAdImpressed(@NonNull NativeAd nativeAd) {
        lifecycle.dispatch(Lifecycle.Event.ON_RESUME);

        if (deferImpressionReport) {
            // mark that impression call happened, but don't report impression just yet, because impression should be reported after call to trackViews()
            impressed = true;
        }
        else {
            // trackViews() has already been called, so the impression can be reported right away
            mediationAdCallback.reportAdImpression();
        }
    }

    @Override
    public void onAdClicked(@NonNull NativeAd nativeAd) {
        // Relies on onAdLoaded having set mediationAdCallback and on onDestroy not having cleared
        // it.
        mediationAdCallback.reportAdClicked();
    }

    @Override
    public void onTtlExpired(@NonNull NativeAd nativeAd) {
        String message = "NativeAd expired.";
        // A TTL expiry goes to AdMob as a load failure with the fallback error code 0.
        mediationAdLoadCallback.onFailure(createAdError(NativeAdError.INTERNAL_ERROR, message));
        Logger.w(message);
    }

    /**
     * Clears both AdMob callbacks after the lifecycle is destroyed, so Smaato callbacks must not
     * arrive after this point.
     */
    public void onDestroy() {
        lifecycle.dispatch(Lifecycle.Event.ON_DESTROY);
        mediationAdCallback = null;
        mediationAdLoadCallback = null;
    }

    /**
     * NETWORK_ERROR maps to code 2, INVALID_REQUEST to 1 and every other error to 0, all in the
     * same domain string.
     */
    private static AdError createAdError(@NonNull NativeAdError nativeAdError, String message) {
        switch (nativeAdError) {
            case NETWORK_ERROR:
                return new AdError(2, message, "com.smaato.android.sdk");
            case INVALID_REQUEST:
                return new AdError(1, message, "com.smaato.android.sdk");
            default:
                return new AdError(0, message, "com.smaato.android.sdk");
        }
    }
}
