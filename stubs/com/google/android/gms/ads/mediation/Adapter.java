// Stand-in for the Google Mobile Ads SDK (not served by any reachable registry): only the members that the adapters call.
package com.google.android.gms.ads.mediation;

import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VersionInfo;

import java.util.List;

/** A mediation adapter: a format it does not override fails its load. */
public abstract class Adapter {
    public abstract void initialize(Context context, InitializationCompleteCallback callback, List<MediationConfiguration> configurations);

    public abstract VersionInfo getVersionInfo();

    public abstract VersionInfo getSDKVersionInfo();

    public void loadBannerAd(MediationBannerAdConfiguration configuration, MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback) {
        unsupported(callback);
    }

    public void loadInterstitialAd(MediationInterstitialAdConfiguration configuration, MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {
        unsupported(callback);
    }

    public void loadNativeAd(MediationNativeAdConfiguration configuration, MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> callback) {
        unsupported(callback);
    }

    public void loadRewardedAd(MediationRewardedAdConfiguration configuration, MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        unsupported(callback);
    }

    private void unsupported(MediationAdLoadCallback<?, ?> callback) {
        callback.onFailure(new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                getClass().getSimpleName() + " does not support this format.", "com.google.android.gms.ads"));
    }
}
