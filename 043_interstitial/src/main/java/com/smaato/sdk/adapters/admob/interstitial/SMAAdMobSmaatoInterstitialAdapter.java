/*
 * AdMob calls this adapter to load a Smaato interstitial. It reads the ad space id from the
 * configuration and fails at once if the id is empty. Otherwise it creates an
 * SMAAdMobInterstitialAd, starts its load, and registers a destroy action that releases it.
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
    private final static String TAG = SMAAdMobSmaatoInterstitialAdapter.class.getSimpleName();

    /**
     * Replaced on each load. The destroy action reads this field when it runs instead of keeping a
     * copy.
     */
    private SMAAdMobInterstitialAd smaAdMobInterstitialAd;

    /**
     * Requests Smaato interstitial ad
     */
    @Override
    public void loadInterstitialAd(@NonNull MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration,
                                   @NonNull MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {
        String adSpaceId = extractAdspaceId(mediationInterstitialAdConfiguration);
        // If TextUtils reports the id as empty, the request ends here with an invalid-request
        // failure and no Smaato load starts.
        if (TextUtils.isEmpty(adSpaceId)) {
            String errorMessage = "AdSpaceId for Interstitial ad can not be extracted. Please check your configuration on AdMob dashboard.";
            mediationAdLoadCallback.onFailure(SMAAdError.createInvalidRequestError(errorMessage));
            Log.e(TAG, errorMessage);
            return;
        }

        smaAdMobInterstitialAd = new SMAAdMobInterstitialAd();
        smaAdMobInterstitialAd.loadAd(adSpaceId, getSmaatoAdapterVersion(), mediationAdLoadCallback);

        // Registered after the load starts. When it runs, it clears the callbacks of whichever
        // instance the field holds at that moment, then sets the field to null.
        DestroyActionsList.add(() -> {
            smaAdMobInterstitialAd.onDestroy();
            smaAdMobInterstitialAd = null;
        });
    }
}
