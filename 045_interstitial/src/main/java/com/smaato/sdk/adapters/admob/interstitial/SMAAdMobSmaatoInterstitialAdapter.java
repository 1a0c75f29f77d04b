/*
 * Starts AdMob interstitial loads for Smaato. It reads the ad space id from AdMob's configuration
 * and fails the load at once when that id is empty. Otherwise it creates a new
 * SMAAdMobInterstitialAd for each load, keeps it in a field, starts its load, and registers a
 * destroy action with DestroyActionsList that later releases it.
 */
package com.smaato.sdk.adapters.admob.interstitial;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.smaato.sdk.adapters.admob.DestroyActionsList;
import com.smaato.sdk.adapters.admob.SMAAdError;
import com.smaato.sdk.adapters.admob.SMAAdMobAdapter;
import com.smaato.sdk.core.util.TextUtils;

public class SMAAdMobSmaatoInterstitialAdapter extends SMAAdMobAdapter {
    private static final String TAG = SMAAdMobSmaatoInterstitialAdapter.class.getSimpleName();

    /**
     * Holds the ad from the most recent load; each call to loadInterstitialAd replaces it.
     */
    private SMAAdMobInterstitialAd smaAdMobInterstitialAd;

    @Override
    public void loadInterstitialAd(@NonNull MediationInterstitialAdConfiguration adConfiguration,
                                   @NonNull MediationAdLoadCallback<MediationInterstitialAd,
                                           MediationInterstitialAdCallback> mediationAdLoadCallback) {
        String adSpaceId;

        // The id is assigned inside the condition. A null or empty id reports an invalid-request
        // error, and the method returns before any ad object is created or registered.
        if (TextUtils.isEmpty(adSpaceId = extractAdspaceId(adConfiguration))) {
            mediationAdLoadCallback.onFailure(SMAAdError.createInvalidRequestError("AdSpaceId for Interstitial ad can not" +
                    " be extracted. Please check your configuration on AdMob dashboard."));
            Log.e(TAG, "AdSpaceId for Interstitial ad can not" +
                    " be extracted. Please check your configuration on AdMob dashboard.");
            return;
        }
        // A new instance per load means each load keeps its own pair of AdMob callbacks.
        SMAAdMobInterstitialAd smaAdMobInterstitialAd = new SMAAdMobInterstitialAd();
        SMAAdMobInterstitialAd smaAdMobInterstitialAdRef = smaAdMobInterstitialAd;
        this.smaAdMobInterstitialAd = smaAdMobInterstitialAd;
        this.smaAdMobInterstitialAd.loadAd(adSpaceId, getSmaatoAdapterVersion(), mediationAdLoadCallback);
        // Reads the local, not the field, so each action releases the ad from its own load, then
        // clears the field if it still holds that ad.
        DestroyActionsList.add(() -> {
            smaAdMobInterstitialAdRef.onDestroy();
            // Example: load A, then load B, so the field holds B. A's action destroys A, the
            // identity check fails, and B stays in place.
            if (this.smaAdMobInterstitialAd == smaAdMobInterstitialAdRef) {
                this.smaAdMobInterstitialAd = null;
            }
        });
    }
}
