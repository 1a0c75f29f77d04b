/*
 * Loads one Smaato native ad for an AdMob mediation request and passes its outcome and events to
 * AdMob callbacks. loadAd stores the load callback and starts the request. onAdLoaded wraps the
 * renderer in an AdMobUnifiedAdMapper and keeps the MediationAdCallback that AdMob returns;
 * impressions and clicks are later reported through it. Impression reports wait until the mapper's
 * trackViews has run: before that, onAdImpressed only sets a flag. onDestroy clears both
 * callbacks, so any later events are silently dropped.
 */
package com.smaato.sdk.adapters.admob.nativead;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.smaato.sdk.core.lifecycle.LifecycleAdapter;
import com.smaato.sdk.core.util.HandlerCompat;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.nativead.NativeAd;
import com.smaato.sdk.nativead.NativeAdError;
import com.smaato.sdk.nativead.NativeAdRenderer;
import com.smaato.sdk.nativead.NativeAdRequest;
import com.smaato.sdk.ng.utils.Logger;

public class SMAAdMobNativeAd implements NativeAd.Listener {

    private static final String TAG = SMAAdMobNativeAd.class.getSimpleName();

    @Nullable
    private MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> mediationAdLoadCallback;
    @Nullable
    private MediationAdCallback mediationAdCallback;
    /**
     * Main-looper handler that posts the deferred impression report from the trackViews callback.
     */
    private final Handler handler = HandlerCompat.create(Looper.getMainLooper());
    /**
     * This lifecycle is passed to NativeAd.loadAd, resumed on each impression and destroyed in
     * onDestroy.
     */
    private final LifecycleAdapter lifecycle = new LifecycleAdapter(this);

    /**
     * Stays true until the mapper's trackViews callback runs. While it is true, an impression is
     * only recorded in impressed and not yet reported.
     */
    private boolean deferImpressionReport = true;
    private boolean impressed = false;

    public void loadAd(@NonNull String adSpaceId, boolean isReturnUrlsForImageAssets, @NonNull MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> adLoadCallback) {
        this.mediationAdLoadCallback = adLoadCallback;
        NativeAdRequest nativeAdRequest = NativeAdRequest.builder()
                .adSpaceId(adSpaceId)
                .mediationAdapterVersion(BuildConfig.ADMOB_VERSION_NAME)
                .mediationNetworkSdkVersion(BuildConfig.ADMOB_VERSION_NAME)
                .mediationNetworkName(SMAAdMobSmaatoNativeAdapter.class.getSimpleName())
                .shouldReturnUrlsForImageAssets(isReturnUrlsForImageAssets)
                .build();

        NativeAd.loadAd(lifecycle, nativeAdRequest, this);
    }

    @Override
    public void onAdLoaded(@NonNull NativeAd nativeAd, @NonNull NativeAdRenderer renderer) {
        // AdMob's onSuccess returns the callback for later events. It is stored so that
        // onAdImpressed and onAdClicked can report through it. Nothing happens if onDestroy has
        // already cleared the load callback.
        Objects.onNotNull(mediationAdLoadCallback, callback -> mediationAdCallback = callback.onSuccess(new AdMobUnifiedAdMapper(renderer, () -> {
            deferImpressionReport = false;
            // An impression that arrived before the views were tracked is reported now
            if (impressed) {
                handler.post(() -> Objects.onNotNull(mediationAdCallback, MediationAdCallback::reportAdImpression));
            }
        })));
    }

    @Override
    public void onAdFailedToLoad(@NonNull NativeAd nativeAd, @NonNull NativeAdError code) {
        String errorMessage = "NativeAd failed to load.";
        Objects.onNotNull(mediationAdLoadCallback, callback -> callback.onFailure(createAdError(code, errorMessage)));
        logWarning(errorMessage);
    }

    @Override
    public void onAdImpressed(@NonNull NativeAd nativeAd) {
        lifecycle.onResume();
        // Example: an impression before trackViews sets impressed and reports nothing, then
        // trackViews posts a single report. Each impression after trackViews is reported directly.
        if (deferImpressionReport) {
            impressed = true;
        } else {
            Objects.onNotNull(mediationAdCallback, MediationAdCallback::reportAdImpression);
        }
    }

    @Override
    public void onAdClicked(@NonNull NativeAd nativeAd) {
        Log.d(TAG, "Smaato native ad clicked.");
        Objects.onNotNull(mediationAdCallback, MediationAdCallback::reportAdClicked);
    }

    @Override
    public void onTtlExpired(@NonNull NativeAd nativeAd) {
        String errorMessage = "NativeAd expired.";
        // Expiry is reported as a load failure with the internal error code.
        Objects.onNotNull(mediationAdLoadCallback, callback -> callback.onFailure(createAdError(NativeAdError.INTERNAL_ERROR, errorMessage)));
        logWarning(errorMessage);
    }

    public void onDestroy() {
        lifecycle.onDestroy();
        mediationAdCallback = null;
        mediationAdLoadCallback = null;
    }

    private AdError createAdError(@NonNull NativeAdError nativeAdError, String message) {
        // INVALID_REQUEST and NETWORK_ERROR map to the matching AdMob codes. Every other error,
        // including TTL expiry, becomes an internal error.
        switch (nativeAdError) {
            case INVALID_REQUEST:
                return new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, message, "com.smaato.android.sdk");
            case NETWORK_ERROR:
                return new AdError(AdRequest.ERROR_CODE_NETWORK_ERROR, message, "com.smaato.android.sdk");
            default:
                return new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, message, "com.smaato.android.sdk");
        }
    }

    private static void logWarning(String msg) {
        Logger.w("ADMOB", msg);
    }
}
