/*
 * Adapts a rewarded interstitial SDK's event listener to Google Mobile Ads mediation callbacks for
 * rewarded ads. loadAd stores the load callback, marks the SDK request as mediated and starts
 * loading with this object as the listener. When the ad loads, success is reported on the main
 * thread, and the returned rewarded-ad callback then receives the show events: start, click,
 * reward and close. Errors and expiry go to the load callback only while no success has been
 * reported. onDestroy clears both callbacks, so later events are only logged.
 */
package com.smaato.sdk.adapters.admob.rewarded;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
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
     * Set by loadAd and used to report load success or failure; onDestroy clears it, after which
     * load results are dropped.
     */
    @Nullable
    private MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback;

    /**
     * Stays null until onSuccess returns it, so a non-null value means success was reported; error
     * and expiry handlers use that to stop sending failures to the load callback.
     */
    @Nullable
    private MediationRewardedAdCallback mediationRewardedAdCallback;

    /**
     * The callback must be stored before the SDK request starts, because every event handler does
     * nothing but log while the stored callbacks are null.
     */
    public void loadAd(@NonNull final String adSpaceId,
                       @NonNull final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {

        Log.d(TAG, "Loading Smaato rewarded video ad...");
        SMAAdMobRewardedVideoAd.this.mediationAdLoadCallback = mediationAdLoadCallback;

        // The network SDK version and the adapter version both receive the same ADMOB_VERSION_NAME
        // constant.
        RewardedInterstitial.setMediationNetworkSDKVersion(BuildConfig.ADMOB_VERSION_NAME);
        RewardedInterstitial.setMediationNetworkName(SMAAdMobSmaatoRewardedVideoAdapter.class.getSimpleName());
        RewardedInterstitial.setMediationAdapterVersion(BuildConfig.ADMOB_VERSION_NAME);
        // These static mediation settings are applied before loadAd issues the request.
        RewardedInterstitial.setMediation(true);

        RewardedInterstitial.loadAd(adSpaceId, this);
    }

    @Override
    public void onAdLoaded(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
        Log.d(TAG, "Smaato rewarded video ad loaded.");

        // Wait off the main thread until the ad can be shown, then report success on the main thread
        ExecutorService s = Executors.newSingleThreadExecutor();
        // The submitted task polls availability on the executor's worker thread, so the waiting
        // does not hold the thread that delivered onAdLoaded.
        s.submit(() -> {
            while (!rewardedInterstitialAd.isAvailableForPresentation()) {}
            // onSuccess and the field write below run on the main looper, so the mediation layer
            // gets the success there.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (mediationAdLoadCallback != null) {
                    // The lambda acts as the MediationRewardedAd; when the mediation layer asks to
                    // show, it ignores the context and calls showAd on the loaded ad.
                    mediationRewardedAdCallback = mediationAdLoadCallback.onSuccess(
                            context -> {
                                rewardedInterstitialAd.showAd();
                            }
                    );
                }
            });
        });
        // shutdown lets the already submitted task run to the end but accepts no new tasks, so the
        // worker thread can stop once it finishes.
        s.shutdown();
    }

    @Override
    public void onAdFailedToLoad(@NonNull RewardedRequestError exception) {
        String adapterMessage = "Smaato rewarded video ad failed to load. Error: " + exception.getRewardedError().toString();
        Log.d(TAG, adapterMessage);
        if (mediationAdLoadCallback != null) {
            // The SDK's error enum is mapped to a Google Mobile Ads error code by createAdError.
            mediationAdLoadCallback.onFailure(createAdError(exception.getRewardedError(), adapterMessage));
        }
    }

    @Override
    public void onAdError(@NonNull RewardedInterstitialAd rewardedInterstitialAd, @NonNull RewardedError error) {
        String adapterMessage = "Smaato rewarded video ad error. Error: " + error.toString();
        Log.d(TAG, adapterMessage);
        // Once success has been reported, errors are only logged and never reach the load
        // callback.
        if (mediationAdLoadCallback != null && mediationRewardedAdCallback == null) {
            mediationAdLoadCallback.onFailure(createAdError(error, adapterMessage));
        }
    }

    @Override
    public void onAdClosed(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
        Log.d(TAG, "Smaato rewarded video ad closed.");
        if (mediationRewardedAdCallback != null) {
            mediationRewardedAdCallback.onAdClosed();
        }
    }

    @Override
    public void onAdClicked(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
        Log.d(TAG, "Smaato rewarded video ad clicked.");
        if (mediationRewardedAdCallback != null) {
            mediationRewardedAdCallback.reportAdClicked();
        }
    }

    @Override
    public void onAdStarted(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
        Log.d(TAG, "Smaato rewarded video ad opened.");
        Log.d(TAG, "Smaato rewarded video ad started.");
        // An ad start is reported as three events in this order: impression, opened, then video
        // start.
        if (mediationRewardedAdCallback != null) {
            mediationRewardedAdCallback.reportAdImpression();
            mediationRewardedAdCallback.onAdOpened();
            mediationRewardedAdCallback.onVideoStart();
        }
    }

    @Override
    public void onAdReward(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
        Log.d(TAG, "Smaato rewarded video ad reward.");
        if (mediationRewardedAdCallback != null) {
            // Video completion is reported before the reward is granted.
            mediationRewardedAdCallback.onVideoComplete();
            mediationRewardedAdCallback.onUserEarnedReward(getDefaultRewardItem());
        }
    }

    @Override
    public void onAdTTLExpired(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
        String adapterMessage = "Smaato rewarded video ad expired.";
        Log.d(TAG, adapterMessage);
        // Reported only while no load success has been reported.
        if (mediationAdLoadCallback != null && mediationRewardedAdCallback == null) {
            // Expiry has no SDK error value of its own, so INTERNAL_ERROR is passed and maps to
            // the internal-error code.
            mediationAdLoadCallback.onFailure(createAdError(RewardedError.INTERNAL_ERROR, adapterMessage));
        }
    }

    public void onDestroy() {
        mediationAdLoadCallback = null;
        mediationRewardedAdCallback = null;
    }

    @NonNull
    private RewardItem getDefaultRewardItem() {
        // Every reward has the same type constant and an amount of 1, whatever the ad itself
        // offers.
        return new RewardItem() {
            private final static String DEFAULT_REWARD_TYPE = "";
            private final static int DEFAULT_REWARD_AMOUNT = 1;

            @NonNull
            @Override
            public String getType() {
                return DEFAULT_REWARD_TYPE;
            }

            @Override
            public int getAmount() {
                return DEFAULT_REWARD_AMOUNT;
            }
        };
    }

    private AdError createAdError(@NonNull RewardedError rewardedError, String message) {
        // For example, NO_AD_AVAILABLE maps to ERROR_CODE_NO_FILL, and any value not listed, such
        // as INTERNAL_ERROR, falls to the internal-error default; the message and the domain
        // string are the same in every case.
        switch (rewardedError) {
            case INVALID_REQUEST:
                return new AdError(
                        AdRequest.ERROR_CODE_INVALID_REQUEST,
                        message,
                        "com.smaato.android.sdk"
                );
            case NETWORK_ERROR:
                return new AdError(
                        AdRequest.ERROR_CODE_NETWORK_ERROR,
                        message,
                        "com.smaato.android.sdk"
                );
            case NO_AD_AVAILABLE:
                return new AdError(
                        AdRequest.ERROR_CODE_NO_FILL,
                        message,
                        "com.smaato.android.sdk"
                );
            default:
                return new AdError(
                    AdRequest.ERROR_CODE_INTERNAL_ERROR,
                    message,
                    "com.smaato.android.sdk"
                );
        }
    }
}
