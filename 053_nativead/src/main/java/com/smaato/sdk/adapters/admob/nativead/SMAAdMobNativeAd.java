/*
 * Connects a Smaato native ad load to AdMob mediation. loadAd stores the load callback, builds a
 * request and starts loading; this object is the listener. A successful load becomes an
 * AdMobUnifiedAdMapper passed to the load callback, while a failure or TTL expiry becomes an
 * AdError. Impression reports wait until the mapper's trackViews runs, coordinated through the
 * deferImpressionReport and impressed flags that onAdImpressed and the mapper callback share.
 * onDestroy destroys the lifecycle and clears both callbacks, after which later listener events
 * report nothing.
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
import com.smaato.sdk.core.AndroidsInjector;
import com.smaato.sdk.core.lifecycle.LifecycleAdapter;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.util.HandlerCompat;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.diinjection.Inject;
import com.smaato.sdk.nativead.NativeAd;
import com.smaato.sdk.nativead.NativeAdError;
import com.smaato.sdk.nativead.NativeAdRenderer;
import com.smaato.sdk.nativead.NativeAdRequest;

public class SMAAdMobNativeAd implements NativeAd.Listener {
    private static final String TAG = SMAAdMobNativeAd.class.getSimpleName();

    /**
     * Injected lazily by logWarning; while it stays null, warnings are dropped.
     */
    @Inject
    private static Logger logger;

    /**
     * Main-looper handler used to post the deferred impression report.
     */
    private final Handler handler = HandlerCompat.create(Looper.getMainLooper());
    /**
     * Passed to NativeAd.loadAd, resumed on each impression and destroyed in onDestroy.
     */
    private final LifecycleAdapter lifecycle = new LifecycleAdapter(this);
    /**
     * Stays true until the mapper's trackViews runs; impressions seen before then only set
     * impressed.
     */
    private boolean deferImpressionReport = true;
    private boolean impressed = false;

    @Nullable
    private MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> mediationAdLoadCallback;

    /**
     * Holds the value returned by onSuccess; clicks and impressions are reported through it.
     */
    @Nullable
    private MediationAdCallback mediationAdCallback;

    /**
     * INVALID_REQUEST and NETWORK_ERROR map to the matching AdRequest codes; every other value
     * maps to the internal error code, and all three use the same domain string.
     */
    private AdError createAdError(@NonNull NativeAdError nativeAdError, String message) {
        switch (nativeAdError) {
            case INVALID_REQUEST:
                return new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, message, "com.smaato.android.sdk");
            case NETWORK_ERROR:
                return new AdError(AdRequest.ERROR_CODE_NETWORK_ERROR, message, "com.smaato.android.sdk");
            default:
                return new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, message, "com.smaato.android.sdk");
        }
    }

    /**
     * The first warning with a null logger triggers static injection; if that still leaves it
     * null, the message is skipped.
     */
    private static void logWarning(String message) {
        if (logger == null) {
            AndroidsInjector.injectStatic(SMAAdMobNativeAd.class);
        }
        if (logger != null) {
            logger.warning(LogDomain.ADMOB, message);
        }
    }

    public void loadAd(@NonNull String adSpaceId,
                       boolean shouldReturnUrlsForImageAssets,
                       @NonNull MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> mediationAdLoadCallback) {
        this.mediationAdLoadCallback = mediationAdLoadCallback;

        // The same version constant fills both version fields, and the network name is the
        // adapter's simple class name.
        final NativeAdRequest nativeAdRequest = NativeAdRequest.builder()
                .adSpaceId(adSpaceId)
                .mediationAdapterVersion(BuildConfig.ADMOB_VERSION_NAME)
                .mediationNetworkSdkVersion(BuildConfig.ADMOB_VERSION_NAME)
                .mediationNetworkName(SMAAdMobSmaatoNativeAdapter.class.getSimpleName())
                .shouldReturnUrlsForImageAssets(shouldReturnUrlsForImageAssets)
                .build();
        NativeAd.loadAd(lifecycle, nativeAdRequest, this);
    }

    @Override
    public void onAdLoaded(@NonNull NativeAd nativeAd, @NonNull NativeAdRenderer nativeAdRenderer) {
        // If onDestroy already cleared the load callback, the loaded ad is ignored. The mapper's
        // callback ends the deferral and, if an impression came early, posts its report to the
        // main thread.
        Objects.onNotNull(mediationAdLoadCallback, callback ->
                mediationAdCallback = callback.onSuccess(new AdMobUnifiedAdMapper(nativeAdRenderer, () -> {
                    deferImpressionReport = false;
                    if (impressed) {
                        // report the impression that arrived before the views were tracked
                        handler.post(() -> Objects.onNotNull(mediationAdCallback, MediationAdCallback::reportAdImpression));
                    }
                }))
        );
    }

    @Override
    public void onAdFailedToLoad(@NonNull NativeAd nativeAd, @NonNull NativeAdError nativeAdError) {
        // The load callback is failed first, and the warning is logged even if that callback is
        // null.
        Objects.onNotNull(mediationAdLoadCallback, callback -> callback.onFailure(createAdError(nativeAdError, "NativeAd failed to load.")));
        SMAAdMobNativeAd.logWarning("NativeAd failed to load.");
    }

    @Override
    public void onAdImpressed(@NonNull NativeAd nativeAd) {
        lifecycle.onResume();
        // Example: impression before trackViews sets impressed and reports nothing; trackViews
        // then clears the deferral and posts the report. An impression after trackViews is
        // reported at once.
        if (deferImpressionReport) {
            impressed = true;
        } else {
            Objects.onNotNull(mediationAdCallback, MediationAdCallback::reportAdImpression);
        }
    }

    @Override
    public void onAdClicked(@NonNull NativeAd nativeAd) {
        Log.d(TAG, "Smaato native ad clicked.");
        // Clicks are never deferred; they go straight to the mediation callback when it exists.
        Objects.onNotNull(mediationAdCallback, MediationAdCallback::reportAdClicked);
    }

    @Override
    public void onTtlExpired(@NonNull NativeAd nativeAd) {
        // Expiry goes through the load callback's onFailure with the internal error code.
        Objects.onNotNull(mediationAdLoadCallback, callback -> callback.onFailure(createAdError(NativeAdError.INTERNAL_ERROR, "NativeAd expired.")));
        SMAAdMobNativeAd.logWarning("NativeAd expired.");
    }

    /**
     * Clearing both callbacks makes the null checks in every listener method skip reporting from
     * now on.
     */
    public void onDestroy() {
        lifecycle.onDestroy();
        mediationAdCallback = null;
        mediationAdLoadCallback = null;
    }
}
