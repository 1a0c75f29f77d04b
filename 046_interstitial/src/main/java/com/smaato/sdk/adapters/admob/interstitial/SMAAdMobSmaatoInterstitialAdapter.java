/*
 * Loads a Smaato interstitial when AdMob requests one. It reads the ad space id, fails at once
 * through the load callback when the id is empty, and otherwise creates a fresh wrapper that runs
 * the load and registers a destroy action for it.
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

    private SMAAdMobInterstitialAd smaAdMobInterstitialAd;

    @Override
    public void loadInterstitialAd(@NonNull MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration, @NonNull final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {

        final String adspaceId = super.extractAdspaceId(mediationInterstitialAdConfiguration);
        // When the id is empty, no wrapper is created and no destroy action is registered.
        if (TextUtils.isEmpty(adspaceId)) {
            final String errorMessage = "AdSpaceId for Interstitial ad can not be extracted. Please check your configuration on AdMob dashboard.";
            mediationAdLoadCallback.onFailure(SMAAdError.createInvalidRequestError(errorMessage));
            Log.e(TAG, errorMessage);
            return;
        }

        // Each load replaces the field with a new wrapper. The local copy pins this wrapper for
        // its destroy action, because the field may later point at a newer one.
        this.smaAdMobInterstitialAd = new SMAAdMobInterstitialAd();
        final SMAAdMobInterstitialAd interstitialAd = this.smaAdMobInterstitialAd;
        this.smaAdMobInterstitialAd.loadAd(adspaceId, super.getSmaatoAdapterVersion(), mediationAdLoadCallback);

        // The action tears down the wrapper created by this load and clears the field only if it
        // still holds that wrapper.
        DestroyActionsList.add(() -> {
            interstitialAd.onDestroy();
            // For example, after two loads, the first load's action destroys the first wrapper but
            // leaves the field pointing at the second.
            if (this.smaAdMobInterstitialAd == interstitialAd) {
                this.smaAdMobInterstitialAd = null;
            }
        });
    }
}
