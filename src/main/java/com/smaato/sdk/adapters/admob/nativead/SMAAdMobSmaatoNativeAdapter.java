/*
 * Entry point of the AdMob custom event adapter for native ads. It initialises the Smaato SDK when
 * needed and reads the ad space id from the configuration. It then starts a SMAAdMobNativeAd load
 * that reports back through AdMob's load callback. Each load creates a new SMAAdMobNativeAd and
 * registers a destroy action with DestroyActionsList. The field points to the latest load until
 * that load is destroyed.
 */
package com.smaato.sdk.adapters.admob.nativead;

import android.app.Application;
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
    public void loadNativeAd(
            @NonNull MediationNativeAdConfiguration configuration,
            @NonNull MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> adLoadCallback) {
        // Before initialisation this branch initialises the SDK and then goes on to the ad request;
        // without an application context the load fails and returns.
        if (isNotInitialised(configuration)) {

            // The application context is cast to Application for initialiseSdk. A null context
            // fails the load with an invalid-request error.
            if (configuration.getContext().getApplicationContext() != null) {
                Application application = (Application) configuration.getContext().getApplicationContext();
                initialiseSdk(configuration, application);
            } else {
                String message = "Publisher id for Native ad can not be extracted. Please check your configuration on AdMob dashboard.";
                adLoadCallback.onFailure(SMAAdError.createInvalidRequestError(message));
                return;
            }
        }
        final String adSpaceId = extractAdspaceId(configuration);
        // A missing or empty ad space id fails the load before any Smaato request is made.
        if (TextUtils.isEmpty(adSpaceId)) {
            String message = "AdSpaceId for native ad can not be extracted. Please check your configuration on AdMob dashboard.";
            adLoadCallback.onFailure(SMAAdError.createInvalidRequestError(message));
            Log.e(TAG, message);
            return;
        }

        final SMAAdMobNativeAd nativeAd = new SMAAdMobNativeAd();
        // The local copy lets the destroy action below target this load's ad even after a later
        // load replaces the field.
        smaAdMobNativeAd = nativeAd;
        // AdMob's native ad options decide whether image assets come back as URLs, and this flag
        // is passed into the Smaato request.
        boolean shouldReturnUrlsForImageAssets = configuration.getNativeAdOptions().shouldReturnUrlsForImageAssets();
        smaAdMobNativeAd.loadAd(adSpaceId, shouldReturnUrlsForImageAssets, adLoadCallback);

        // The action destroys the ad created by this load, and clears the field only if it still holds that ad.
        DestroyActionsList.add(() -> {
            nativeAd.onDestroy();
            if (smaAdMobNativeAd == nativeAd) {
                smaAdMobNativeAd = null;
            }
        });
    }
}
