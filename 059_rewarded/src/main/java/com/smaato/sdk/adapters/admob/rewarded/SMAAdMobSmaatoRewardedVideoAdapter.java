/*
 * Handles AdMob rewarded mediation requests by extracting the Smaato ad space id from the
 * configuration and failing at once with an invalid-request error when it is empty. Otherwise it
 * creates an SMAAdMobRewardedVideoAd, starts its load, and registers a cleanup action in
 * DestroyActionsList.
 */
package com.smaato.sdk.adapters.admob.rewarded;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.smaato.sdk.adapters.admob.DestroyActionsList;
import com.smaato.sdk.adapters.admob.SMAAdError;
import com.smaato.sdk.adapters.admob.SMAAdMobAdapter;
import com.smaato.sdk.core.util.TextUtils;

public class SMAAdMobSmaatoRewardedVideoAdapter extends SMAAdMobAdapter {

    private static final String TAG = SMAAdMobSmaatoRewardedVideoAdapter.class.getSimpleName();
    /**
     * Holds the ad from the latest loadRewardedAd call; each call replaces it.
     */
    private SMAAdMobRewardedVideoAd smaAdMobRewardedVideoAd;

    public void loadRewardedAd(
            @NonNull MediationRewardedAdConfiguration mediationRewardedAdConfiguration,
            @NonNull MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        String adspaceId = extractAdspaceId(mediationRewardedAdConfiguration);
        if (TextUtils.isEmpty(adspaceId)) {
            mediationAdLoadCallback.onFailure(SMAAdError.createInvalidRequestError(
                    "AdSpaceId for rewarded video ad can not be extracted. Please check your configuration on AdMob dashboard."));
            Log.e(TAG, "AdSpaceId for rewarded video ad can not be extracted. Please check your configuration on AdMob dashboard.");
            // Returning here means no ad is created and no cleanup action is registered.
            return;
        }
        smaAdMobRewardedVideoAd = new SMAAdMobRewardedVideoAd();
        smaAdMobRewardedVideoAd.loadAd(adspaceId, mediationAdLoadCallback);

        // The lambda reads the field when it runs, so it destroys whatever ad the field holds
        // then, not necessarily the one created in this call.
        DestroyActionsList.add(() -> {
            smaAdMobRewardedVideoAd.onDestroy();
            smaAdMobRewardedVideoAd = null;
        });
    }
}
