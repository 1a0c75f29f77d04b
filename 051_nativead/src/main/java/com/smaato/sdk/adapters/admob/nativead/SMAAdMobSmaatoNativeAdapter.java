/*
 * Entry point that AdMob mediation calls to load a Smaato native ad. It checks the ad space id
 * taken from the mediation configuration, starts an SMAAdMobNativeAd load, and registers a destroy
 * action with DestroyActionsList that releases that ad later.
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

    public void loadNativeAd(
            @NonNull MediationNativeAdConfiguration mediationNativeAdConfiguration,
            @NonNull MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> mediationAdLoadCallback) {
        final String adSpaceId = extractAdspaceId(mediationNativeAdConfiguration);
        // When the id is empty, the load fails at once with an invalid-request error and a log
        // entry; no ad object is created and no destroy action is added.
        if (TextUtils.isEmpty(adSpaceId)) {
            mediationAdLoadCallback.onFailure(SMAAdError.createInvalidRequestError(
                    "AdSpaceId for native ad can not be extracted. Please check your configuration on AdMob dashboard."));
            Log.e(TAG, "AdSpaceId for native ad can not be extracted. Please check your configuration on AdMob dashboard.");
            return;
        }
        // The destroy action captures this local copy, so a later call that replaces
        // smaAdMobNativeAd does not redirect an earlier action to the newer ad.
        final SMAAdMobNativeAd nativeAd = new SMAAdMobNativeAd();
        smaAdMobNativeAd = nativeAd;
        // The URL-only image option is read from AdMob's native ad options and passed through to
        // the Smaato request.
        final boolean shouldReturnUrlsForImageAssets = mediationNativeAdConfiguration.getNativeAdOptions().shouldReturnUrlsForImageAssets();
        smaAdMobNativeAd.loadAd(adSpaceId, shouldReturnUrlsForImageAssets, mediationAdLoadCallback);
        // The destroy action releases this ad's lifecycle and callbacks, then clears the field if it still holds this ad.
        DestroyActionsList.add(() -> {
            nativeAd.onDestroy();
            if (smaAdMobNativeAd == nativeAd) {
                smaAdMobNativeAd = null;
            }
        });
    }
}
