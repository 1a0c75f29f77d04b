/*
 * Entry point AdMob calls to load a Smaato interstitial. It reads the ad space id from the
 * mediation configuration and fails the load at once when none is found; otherwise it hands
 * loading to a new SMAAdMobInterstitialAd. It then registers a destroy action that clears that
 * object's callbacks and drops the reference.
 */
package com.smaato.sdk.adapters.admob.interstitial;

import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.smaato.sdk.adapters.admob.DestroyActionsList;
import com.smaato.sdk.adapters.admob.SMAAdError;
import com.smaato.sdk.adapters.admob.SMAAdMobAdapter;
import com.smaato.sdk.core.util.TextUtils;

/**
 * Smaato Interstitial Custom Event class. This class is used to load
 * Smaato Interstitial ads from the Smaato Ad Network.
 */
@Keep
@SuppressWarnings("unused")
public class SMAAdMobSmaatoInterstitialAdapter extends SMAAdMobAdapter {

    /**
     * Replaced on each load, and read at destroy time by the registered action.
     */
    public SMAAdMobInterstitialAd smaAdMobInterstitialAd;

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadInterstitialAd(@NonNull final MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration,
                                   @NonNull final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {
        String adSpaceId = extractAdspaceId(mediationInterstitialAdConfiguration);
        // Without an ad space id no Smaato request is made; AdMob gets an invalid-request failure
        // and the method returns.
        if (TextUtils.isEmpty(adSpaceId)) {
            mediationAdLoadCallback.onFailure(SMAAdError.createInvalidRequestError("AdSpaceId for Interstitial ad can not be extracted. Please check your configuration on AdMob dashboard."));
            Log.e(SMAAdMobSmaatoInterstitialAdapter.class.getSimpleName(), "AdSpaceId for Interstitial ad can not be extracted. Please check your configuration on AdMob dashboard.");
            return;
        }

        smaAdMobInterstitialAd = new SMAAdMobInterstitialAd();
        smaAdMobInterstitialAd.loadAd(adSpaceId, getSmaatoAdapterVersion(), mediationAdLoadCallback);

        // The action reads the field when it runs, so it destroys whichever instance the field
        // then holds and afterwards sets the field to null.
        DestroyActionsList.add(() -> {
            smaAdMobInterstitialAd.onDestroy();
            smaAdMobInterstitialAd = null;
        });
    }
}
