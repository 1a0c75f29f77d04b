/*
 * Runs one Smaato native ad load on behalf of AdMob mediation and relays its events. loadAd stores
 * the AdMob load callback and starts the Smaato request. onAdLoaded answers AdMob with an
 * AdMobUnifiedAdMapper and keeps the event callback that AdMob returns, and impressions and clicks
 * are reported through that callback. An impression that arrives before AdMob calls trackViews is
 * held by the two flags and reported once the mapper's runnable ends the deferral.
 */
package com.smaato.sdk.adapters.admob.nativead;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.smaato.sdk.core.AndroidsInjector;
import com.smaato.sdk.core.lifecycle.LifecycleAdapter;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.util.HandlerCompat;
import com.smaato.sdk.core.util.diinjection.Inject;
import com.smaato.sdk.nativead.NativeAd;
import com.smaato.sdk.nativead.NativeAdError;
import com.smaato.sdk.nativead.NativeAdRenderer;
import com.smaato.sdk.nativead.NativeAdRequest;

public class SMAAdMobNativeAd implements NativeAd.Listener {
    /**
     * Handler on the main looper, used to post the deferred impression report.
     */
    public final Handler handler = HandlerCompat.create(Looper.getMainLooper());
    public final LifecycleAdapter lifecycle = new LifecycleAdapter(this);

    // These variables are used for deferring impression event reporting
    public boolean deferImpressionReport = true;
    /**
     * Set when Smaato reports an impression while reporting is still deferred, so the mapper's
     * runnable knows to send it later.
     */
    public boolean impressed = false;

    /**
     * Returned by onSuccess in onAdLoaded; it is null before a successful load and after
     * onDestroy.
     */
    public MediationAdCallback mediationAdCallback;
    public MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> mediationAdLoadCallback;

    /**
     * Injected lazily: the failure handlers call AndroidsInjector.injectStatic while it is still
     * null, before they log.
     */
    @Inject
    private static Logger logger;

    /**
     * Load Native ad
     *
     * @param adSpaceId                     AdSpaceId
     * @param shouldReturnUrlsForImageAssets Whether only the urls of the image assets should be returned.
     *                                       Setting this field to true prevents the download and loading of assets into memory before the adLoaded callback
     * @param mediationAdLoadCallback       Callback to notify AdMob mediation SDK about the loading status
     */
    public void loadAd(
            @NonNull String adSpaceId,
            boolean shouldReturnUrlsForImageAssets,
            @NonNull MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> mediationAdLoadCallback) {
        this.mediationAdLoadCallback = mediationAdLoadCallback;
        // The request carries the ad space id, fixed mediation metadata that names this adapter,
        // and the caller's URL-only image option.
        NativeAdRequest request = NativeAdRequest.builder()
                .adSpaceId(adSpaceId)
                .mediationAdapterVersion("20.3.0")
                .mediationNetworkSdkVersion("20.3.0")
                .mediationNetworkName(SMAAdMobSmaatoNativeAdapter.class.getSimpleName())
                .shouldReturnUrlsForImageAssets(shouldReturnUrlsForImageAssets)
                .build();
        NativeAd.loadAd(lifecycle, request, this);
    }

    @Override
    public void onAdLoaded(@NonNull final NativeAd nativeAd, @NonNull final NativeAdRenderer nativeAdRenderer) {
        // The runnable runs from trackViews. It ends the deferral and, if an impression already
        // arrived, posts the report to the main thread; the posted code reads mediationAdCallback
        // when it runs, not when the runnable was built.
        mediationAdCallback = mediationAdLoadCallback.onSuccess(new AdMobUnifiedAdMapper(nativeAdRenderer, () -> {
            deferImpressionReport = false;
            if (impressed) {
                handler.post(() -> mediationAdCallback.reportAdImpression());
            }
        }));
    }

    @Override
    public void onAdFailedToLoad(@NonNull NativeAd nativeAd, @NonNull NativeAdError nativeAdError) {
        final String errorMessage = "NativeAd failed to load.";
        mediationAdLoadCallback.onFailure(createAdError(nativeAdError, errorMessage));
        if (logger == null) {
            AndroidsInjector.injectStatic(SMAAdMobNativeAd.class);
        }
        logger.warning(LogDomain.ADMOB, errorMessage);
    }

    @Override
    public void onAdImpressed(@NonNull NativeAd nativeAd) {
        // Resumes the lifecycle adapter, then either stores the impression for later or reports it
        // at once, depending on whether trackViews has already run.
        lifecycle.onResume();
        if (deferImpressionReport) {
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
        final String errorMessage = "NativeAd expired.";
        // TTL expiry is reported to AdMob as a load failure using INTERNAL_ERROR, which
        // createAdError maps to code 0.
        mediationAdLoadCallback.onFailure(createAdError(NativeAdError.INTERNAL_ERROR, errorMessage));
        if (logger == null) {
            AndroidsInjector.injectStatic(SMAAdMobNativeAd.class);
        }
        logger.warning(LogDomain.ADMOB, errorMessage);
    }

    /**
     * Releases the lifecycle and the AdMob callbacks.
     */
    public void onDestroy() {
        lifecycle.onDestroy();
        mediationAdCallback = null;
        mediationAdLoadCallback = null;
    }

    /**
     * Maps Smaato errors to AdMob codes: INVALID_REQUEST gives 1, NETWORK_ERROR gives 2, and any
     * other value, such as INTERNAL_ERROR, gives 0; the error domain is fixed.
     */
    public final AdError createAdError(@NonNull NativeAdError nativeAdError, String message) {
        final int errorCode;
        switch (nativeAdError) {
            case INVALID_REQUEST:
                errorCode = 1;
                break;
            case NETWORK_ERROR:
                errorCode = 2;
                break;
            default:
                errorCode = 0;
        }
        return new AdError(errorCode, message, "com.smaato.android.sdk");
    }
}
