/*
 * Bridges a Smaato rewarded interstitial to AdMob's mediation callbacks. loadAd keeps AdMob's load
 * callback, sets mediation metadata on RewardedInterstitial and starts a load with this object as
 * the event listener. When the ad loads, a background thread waits until it can be presented, then
 * reports success on the main thread. The callback AdMob returns from that success is kept and
 * receives the show-time events: start, click, reward and close. Load failures, ad errors and
 * expiry go to the load callback as AdError values, and onDestroy drops both callbacks so later
 * events are ignored.
 */
package com.smaato.sdk.adapters.admob.rewarded;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.rewarded.EventListener;
import com.smaato.sdk.rewarded.RewardedError;
import com.smaato.sdk.rewarded.RewardedInterstitial;
import com.smaato.sdk.rewarded.RewardedInterstitialAd;
import com.smaato.sdk.rewarded.RewardedRequestError;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SMAAdMobRewardedVideoAd implements EventListener {

    private static final String TAG = SMAAdMobRewardedVideoAd.class.getSimpleName();

    /**
     * Set by loadAd and read by the load-outcome events; a null value (before loadAd or after
     * onDestroy) makes those events log only.
     */
    @Nullable
    private MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback;
    /**
     * Stays null until onSuccess returns it, so close, click, start and reward events arriving
     * before that are not forwarded.
     */
    @Nullable
    private MediationRewardedAdCallback mediationRewardedAdCallback;

    /**
     * AdMob is always told of a reward with amount 1, whatever the Smaato ad grants; a new item is
     * built on each reward.
     */
    @NonNull
    private RewardItem getDefaultRewardItem() {
        return new RewardItem() {
            @NonNull
            @Override
            public String getType() {
                return "";
            }

            @Override
            public int getAmount() {
                return 1;
            }
        };
    }

    /**
     * Maps Smaato error kinds to AdMob error codes. For example, NO_AD_AVAILABLE becomes
     * ERROR_CODE_NO_FILL, and any kind not listed, such as INTERNAL_ERROR, falls to
     * ERROR_CODE_INTERNAL_ERROR; every error carries the same domain string.
     */
    private AdError createAdError(@NonNull RewardedError rewardedError, String message) {
        AdError adError;
        final String mediationDomain = "com.smaato.android.sdk";
        switch (rewardedError) {
            case NO_AD_AVAILABLE:
                adError = new AdError(AdRequest.ERROR_CODE_NO_FILL, message, mediationDomain);
                break;
            case INVALID_REQUEST:
                adError = new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, message, mediationDomain);
                break;
            case NETWORK_ERROR:
                adError = new AdError(AdRequest.ERROR_CODE_NETWORK_ERROR, message, mediationDomain);
                break;
            default:
                adError = new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, message, mediationDomain);
        }
        return adError;
    }

    public void loadAd(@NonNull String adSpaceId, @NonNull MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        Log.d(TAG, "Loading Smaato rewarded video ad...");
        // Stored before the load starts because the listener methods below read this field when
        // Smaato reports the outcome.
        this.mediationAdLoadCallback = mediationAdLoadCallback;
        RewardedInterstitial.setMediationNetworkSDKVersion(BuildConfig.ADMOB_VERSION_NAME);
        RewardedInterstitial.setMediationNetworkName(SMAAdMobSmaatoRewardedVideoAdapter.class.getSimpleName());
        RewardedInterstitial.setMediationAdapterVersion(BuildConfig.ADMOB_VERSION_NAME);
        // Passes this instance as the listener, so the outcome arrives through onAdLoaded,
        // onAdFailedToLoad or onAdError.
        RewardedInterstitial.loadAd(adSpaceId, this);
    }

    @Override
    public void onAdLoaded(@NonNull final RewardedInterstitialAd rewardedInterstitialAd) {
        Log.d(TAG, "Smaato rewarded video ad loaded.");
        // A new single-thread executor per loaded ad keeps the waiting loop off the calling
        // thread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(() -> {
            // Busy-wait until the ad can be presented, then report success on the main thread
            boolean done = false;
            while (!done) {
                done = rewardedInterstitialAd.isAvailableForPresentation();
            }
            // AdMob's success callback and the later show call are posted to the main looper.
            new Handler(Looper.getMainLooper()).post(() -> {
                Objects.onNotNull(mediationAdLoadCallback, callback -> {
                    // The show delegate ignores the context AdMob passes and calls showAd on the
                    // loaded Smaato ad.
                    mediationRewardedAdCallback = callback.onSuccess(context -> rewardedInterstitialAd.showAd());
                });
            });
        });
        // shutdown lets the submitted task finish while releasing the executor's thread
        // afterwards.
        executorService.shutdown();
    }

    @Override
    public void onAdFailedToLoad(@NonNull RewardedRequestError rewardedRequestError) {
        String errorMessage = "Smaato rewarded video ad failed to load." + " Error: " + rewardedRequestError.getRewardedError().toString();
        Log.d(TAG, errorMessage);
        Objects.onNotNull(mediationAdLoadCallback, callback -> {
            AdError adError = createAdError(rewardedRequestError.getRewardedError(), errorMessage);
            callback.onFailure(adError);
        });
    }

    @Override
    public void onAdError(@NonNull RewardedInterstitialAd rewardedInterstitialAd, @NonNull RewardedError rewardedError) {
        final String errorMessage = "Smaato rewarded video ad error." + " Error: " + rewardedError.toString();
        Log.d(TAG, errorMessage);
        Objects.onNotNull(mediationAdLoadCallback, callback -> {
            AdError adError = createAdError(rewardedError, errorMessage);
            callback.onFailure(adError);
        });
    }

    @Override
    public void onAdClosed(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
        Log.d(TAG, "Smaato rewarded video ad closed.");
        Objects.onNotNull(mediationRewardedAdCallback, MediationAdCallback::onAdClosed);
    }

    @Override
    public void onAdClicked(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
        Log.d(TAG, "Smaato rewarded video ad clicked.");
        Objects.onNotNull(mediationRewardedAdCallback, MediationAdCallback::reportAdClicked);
    }

    @Override
    public void onAdStarted(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
        Log.d(TAG, "Smaato rewarded video ad opened.");
        Log.d(TAG, "Smaato rewarded video ad started.");
        // One Smaato start event is reported to AdMob as impression, open and video start, in that
        // order.
        Objects.onNotNull(mediationRewardedAdCallback, MediationAdCallback::reportAdImpression);
        Objects.onNotNull(mediationRewardedAdCallback, MediationAdCallback::onAdOpened);
        Objects.onNotNull(mediationRewardedAdCallback, MediationRewardedAdCallback::onVideoStart);
    }

    @Override
    public void onAdReward(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
        Log.d(TAG, "Smaato rewarded video ad reward.");
        // Video completion is reported before the reward so AdMob sees the video end first.
        Objects.onNotNull(mediationRewardedAdCallback, MediationRewardedAdCallback::onVideoComplete);
        Objects.onNotNull(mediationRewardedAdCallback, callback -> callback.onUserEarnedReward(getDefaultRewardItem()));
    }

    @Override
    public void onAdTTLExpired(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
        Log.d(TAG, "Smaato rewarded video ad expired.");
        final String errorMessage = "Smaato rewarded video ad expired.";
        // Expiry goes to the load callback, not the show callback, and is always reported as an
        // internal error.
        Objects.onNotNull(mediationAdLoadCallback, callback -> {
            callback.onFailure(createAdError(RewardedError.INTERNAL_ERROR, errorMessage));
        });
    }

    /**
     * Clearing both fields turns every later Smaato event into a log line only.
     */
    public void onDestroy() {
        mediationAdLoadCallback = null;
        mediationRewardedAdCallback = null;
    }
}
