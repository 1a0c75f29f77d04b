/*
 * Serves as the AdMob entry point for Smaato rewarded ads: it reads the ad space id from the
 * mediation configuration through the inherited extractAdspaceId and reports an invalid-request
 * failure if the id is empty. Otherwise it builds a new SMAAdMobRewardedVideoAd, starts its load
 * with the AdMob callback, and registers a destroy action in DestroyActionsList that releases that
 * wrapper.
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
     * Holds the wrapper from the latest load; each load replaces it, and the destroy action of
     * that load clears it.
     */
    private SMAAdMobRewardedVideoAd smaAdMobRewardedVideoAd;

    public void loadRewardedAd(@NonNull MediationRewardedAdConfiguration mediationRewardedAdConfiguration,
                               @NonNull MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        String adspaceId = extractAdspaceId(mediationRewardedAdConfiguration);
        // TextUtils.isEmpty treats both null and empty ids as missing; the failure goes to AdMob,
        // and the return means no wrapper is made.
        if (TextUtils.isEmpty(adspaceId)) {
            mediationAdLoadCallback.onFailure(SMAAdError.createInvalidRequestError("AdSpaceId for rewarded video ad can not be extracted. Please check your configuration on AdMob dashboard."));
            Log.e(TAG, "AdSpaceId for rewarded video ad can not be extracted. Please check your configuration on AdMob dashboard.");
            return;
        }
        smaAdMobRewardedVideoAd = new SMAAdMobRewardedVideoAd();
        // The load callback passes to the wrapper, which delivers every later result of this load
        // to AdMob.
        smaAdMobRewardedVideoAd.loadAd(adspaceId, mediationAdLoadCallback);
        // The destroy action holds the wrapper made by this load, so it acts on that wrapper
        // and clears the field only if it is still the current one.
        final SMAAdMobRewardedVideoAd rewardedVideoAd = smaAdMobRewardedVideoAd;
        DestroyActionsList.add(() -> {
            rewardedVideoAd.onDestroy();
            if (smaAdMobRewardedVideoAd == rewardedVideoAd) {
                smaAdMobRewardedVideoAd = null;
            }
        });
    }
}
