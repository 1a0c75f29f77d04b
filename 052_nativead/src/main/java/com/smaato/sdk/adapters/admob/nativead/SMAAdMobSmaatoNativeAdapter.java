/*
 * Serves as the AdMob mediation entry point for Smaato native ads. It reads the ad space id from
 * the configuration and fails the load at once if that id is empty. Otherwise it creates an
 * SMAAdMobNativeAd, which runs the request and reports back through the same AdMob callback.
 */
package com.smaato.sdk.adapters.admob.nativead;

import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.smaato.sdk.adapters.admob.DestroyActionsList;
import com.smaato.sdk.adapters.admob.SMAAdError;
import com.smaato.sdk.adapters.admob.SMAAdMobAdapter;
import com.smaato.sdk.core.util.TextUtils;

/**
 * The Smaato Native Ad Mediation adapter for AdMob.
 */
@Keep
public class SMAAdMobSmaatoNativeAdapter extends SMAAdMobAdapter {

    private static final String TAG = SMAAdMobSmaatoNativeAdapter.class.getSimpleName();

    private SMAAdMobNativeAd smaAdMobNativeAd;

    @Override
    public void loadNativeAd(@NonNull MediationNativeAdConfiguration mediationNativeAdConfiguration,
                             @NonNull MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> mediationAdLoadCallback) {
        final String adSpaceId = extractAdspaceId(mediationNativeAdConfiguration);
        // A null or empty id returns before any ad object is created, so no destroy action is
        // registered for this call.
        if (TextUtils.isEmpty(adSpaceId)) {
            final String errorMessage = "AdSpaceId for native ad can not be extracted. Please check your configuration on AdMob dashboard.";
            mediationAdLoadCallback.onFailure(SMAAdError.createInvalidRequestError(errorMessage));
            Log.e(TAG, errorMessage);
            return;
        }

        smaAdMobNativeAd = new SMAAdMobNativeAd();
        // AdMob's native ad options decide whether Smaato returns URLs along with the image
        // assets.
        final boolean shouldReturnUrlsForImageAssets = mediationNativeAdConfiguration.getNativeAdOptions().shouldReturnUrlsForImageAssets();
        smaAdMobNativeAd.loadAd(adSpaceId, shouldReturnUrlsForImageAssets, mediationAdLoadCallback);

        // Teardown is deferred to DestroyActionsList. When run, it dispatches ON_DESTROY to the
        // ad, clears its AdMob callbacks and drops the reference.
        DestroyActionsList.add(() -> {
            smaAdMobNativeAd.onDestroy();
            smaAdMobNativeAd = null;
        });
    }

}
