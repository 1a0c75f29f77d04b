/*
 * Loads Smaato interstitials for AdMob mediation by extending the shared SMAAdMobAdapter base. A
 * load first ensures the SDK is initialised from the application context, then reads the ad space
 * id from the AdMob configuration and fails with an invalid-request error if the id is empty.
 * Otherwise it creates a new SMAAdMobInterstitialAd, which forwards Smaato events to AdMob's
 * callback, and registers an action in DestroyActionsList that releases that ad object later.
 */
package com.smaato.sdk.adapters.admob.interstitial;

import android.app.Application;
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

    private static final String TAG = SMAAdMobSmaatoInterstitialAdapter.class
            .getSimpleName();

    /**
     * Holds the ad object from the most recent load; each load replaces it, while an earlier
     * object is still released by its own destroy action.
     */
    private SMAAdMobInterstitialAd smaAdMobInterstitialAd;

    @Override
    public void loadInterstitialAd(
            @NonNull MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration,
            @NonNull MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {

        // Before initialisation this branch initialises the SDK and then continues to the ad
        // request; if the application context is null the load fails and returns.
        if (isNotInitialised(mediationInterstitialAdConfiguration)) {
            if (mediationInterstitialAdConfiguration.getContext().getApplicationContext() != null) {
                initialiseSdk(mediationInterstitialAdConfiguration, (Application) mediationInterstitialAdConfiguration.getContext().getApplicationContext());
            } else {
                String errorMessage = "Publisher id for Interstitial ad can not be extracted. Please check your configuration on AdMob dashboard.";
                mediationAdLoadCallback.onFailure(SMAAdError.createInvalidRequestError(errorMessage));
                return;
            }
        }
        // Read only after initialisation is ensured; an empty id ends the load with an
        // invalid-request error, so no ad object is created.
        final String adSpaceId = extractAdspaceId(mediationInterstitialAdConfiguration);
        if (TextUtils.isEmpty(adSpaceId)) {
            String errorMessage = "AdSpaceId for Interstitial ad can not be extracted. Please check your configuration on AdMob dashboard.";
            mediationAdLoadCallback.onFailure(SMAAdError.createInvalidRequestError(errorMessage));
            Log.e(TAG, errorMessage);
            return;
        }

        // A new object is created for each request, so its callbacks stay tied to this request's
        // load callback alone.
        final SMAAdMobInterstitialAd ad = new SMAAdMobInterstitialAd();
        smaAdMobInterstitialAd = ad;
        // The adapter version from the base class is passed along so the ad can report it to
        // Smaato before requesting.
        ad.loadAd(adSpaceId, getSmaatoAdapterVersion(), mediationAdLoadCallback);

        // The destroy action releases the ad object created by this request and clears the
        // field only if it still holds that object.
        DestroyActionsList.add(() -> {
            ad.onDestroy();
            if (smaAdMobInterstitialAd == ad) {
                smaAdMobInterstitialAd = null;
            }
        });
    }
}
