/*
 * Serves as the AdMob mediation adapter class for Smaato native ads. loadNativeAd reads the ad
 * space id from the AdMob configuration and fails the load with an invalid request error when it
 * is empty. Otherwise it creates an SMAAdMobNativeAd, forwards the id, the image URL option and
 * AdMob's load callback to it, and registers a destroy action. That action tears down the native
 * ad when the shared destroy list is run.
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

@Keep
public class SMAAdMobSmaatoNativeAdapter extends SMAAdMobAdapter {

    private static final String TAG = SMAAdMobSmaatoNativeAdapter.class.getSimpleName();
    private SMAAdMobNativeAd smaAdMobNativeAd;

    @Override
    public void loadNativeAd(@NonNull final MediationNativeAdConfiguration mediationNativeAdConfiguration,
                             @NonNull final MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> mediationAdLoadCallback) {
        // extractAdspaceId comes from the SMAAdMobAdapter base class; both null and empty results
        // count as missing.
        String adSpaceId = extractAdspaceId(mediationNativeAdConfiguration);
        if (TextUtils.isEmpty(adSpaceId)) {

            mediationAdLoadCallback.onFailure(SMAAdError.createInvalidRequestError(
                    "AdSpaceId for native ad can not be extracted. Please check your configuration on AdMob dashboard."));
            Log.e(TAG, "AdSpaceId for native ad can not be extracted. Please check your configuration on AdMob dashboard.");
            // Returning here sends no Smaato request.
            return;
        }
        // Each load replaces the field with a new instance.
        smaAdMobNativeAd = new SMAAdMobNativeAd();
        final boolean shouldReturnUrlsForImageAssets = mediationNativeAdConfiguration.getNativeAdOptions().shouldReturnUrlsForImageAssets();
        smaAdMobNativeAd.loadAd(adSpaceId, shouldReturnUrlsForImageAssets, mediationAdLoadCallback);
        // The action reads the field when it runs, not when it is registered, so it destroys
        // whichever instance is stored at that moment and then clears the field.
        DestroyActionsList.add(() -> {
            smaAdMobNativeAd.onDestroy();
            smaAdMobNativeAd = null;
        });
    }
}
