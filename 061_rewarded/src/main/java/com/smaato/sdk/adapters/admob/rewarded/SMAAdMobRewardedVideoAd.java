/*
 * Bridges a Smaato rewarded interstitial to Google Mobile Ads mediation by acting as the Smaato
 * event listener and forwarding each event to an AdMob callback. loadAd stores the AdMob load
 * callback and starts a Smaato load with this object as listener. When the load succeeds, a
 * background task waits until the ad can be presented and then posts onSuccess to the main thread,
 * keeping the returned rewarded-ad callback. Later playback events go to that stored callback,
 * while failures and expiry before success go to the load callback. Smaato errors are mapped to
 * AdRequest error codes, and onDestroy drops both callbacks.
 */
package com.smaato.sdk.adapters.admob.rewarded;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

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
    private static final String COM_SMAATO_ANDROID_SDK = "com.smaato.android.sdk";
    private static final String SM_ADAPTER_VERSION = "20.3.0";
    /**
     * Set on the main thread from the onSuccess result; a non-null value marks that success was
     * reported, which onAdError and onAdTTLExpired check so they don't report a load failure
     * afterwards.
     */
    private MediationRewardedAdCallback mediationRewardedAdCallback;
    private MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback;

    @NonNull
    private RewardItem getDefaultRewardItem() {
        // The reward given to AdMob has an empty type and an amount of 1; a new instance is built
        // on each call.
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
     * Maps a Smaato error to an AdRequest code under the Smaato SDK domain, e.g. NO_AD_AVAILABLE
     * becomes ERROR_CODE_NO_FILL; every value not listed, INTERNAL_ERROR included, becomes
     * ERROR_CODE_INTERNAL_ERROR.
     */
    private AdError createAdError(@NonNull final RewardedError rewardedError,
                                  String message) {

        switch (rewardedError) {

            case INVALID_REQUEST: {
                return new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, message, COM_SMAATO_ANDROID_SDK);
            }
            case NETWORK_ERROR: {
                return new AdError(AdRequest.ERROR_CODE_NETWORK_ERROR, message, COM_SMAATO_ANDROID_SDK);
            }
            case NO_AD_AVAILABLE: {
                return new AdError(AdRequest.ERROR_CODE_NO_FILL, message, COM_SMAATO_ANDROID_SDK);
            }
            default: {
                return new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, message, COM_SMAATO_ANDROID_SDK);
            }

        }
    }

    public void loadAd(@NonNull final String adSpaceId,
                       @NonNull final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {

        Log.d(TAG, "Loading Smaato rewarded video ad...");

        // Stored before the Smaato load starts, so a failure or success reported during that load
        // can reach it.
        this.mediationAdLoadCallback = mediationAdLoadCallback;

        // Mediation details are set on the static RewardedInterstitial before every load; the same
        // version constant is reported as both the SDK version and the adapter version.
        RewardedInterstitial.setMediationNetworkSDKVersion(SM_ADAPTER_VERSION);
        RewardedInterstitial.setMediationNetworkName(SMAAdMobSmaatoRewardedVideoAdapter.class.getSimpleName());
        RewardedInterstitial.setMediationAdapterVersion(SM_ADAPTER_VERSION);

        // The outcome of the load arrives through this listener's onAdLoaded, onAdFailedToLoad,
        // onAdError or onAdTTLExpired.
        RewardedInterstitial.loadAd(adSpaceId, this);

    }

    @Override
    public void onAdLoaded(@NonNull final RewardedInterstitialAd rewardedInterstitialAd) {

        Log.d(TAG, "Smaato rewarded video ad loaded.");

        // Each loaded ad gets its own single-thread executor; calling shutdown right after submit
        // still lets the submitted task run to its end, and then the thread exits.
        ExecutorService sMAAdMobExecutorService = Executors.newSingleThreadExecutor();
        sMAAdMobExecutorService.submit(() -> {
            // Wait until the ad can be presented, then report success on the main thread
            while (true) {
                // Polls availability again at once, with no pause, until the ad reports that it
                // can be presented.
                if (!rewardedInterstitialAd.isAvailableForPresentation()) {
                    continue;
                }
                Handler handler = new Handler(Looper.getMainLooper());
                // The value returned by onSuccess becomes the callback that the later start,
                // click, reward and close events use.
                handler.post(() ->
                    mediationRewardedAdCallback =
                        mediationAdLoadCallback.onSuccess(new MediationRewardedAd() {
                            @Override
                            public void showAd(@NonNull Context context) {
                                // The Context passed by AdMob is not used; the Smaato ad shows
                                // itself.
                                rewardedInterstitialAd.showAd();
                            }
                        }));
                break;
            }
        });

        sMAAdMobExecutorService.shutdown();

    }

    @Override
    public void onAdFailedToLoad(@NonNull final RewardedRequestError rewardedRequestError) {

        final String errorText = "Smaato rewarded video ad failed to load. Error: "
                + rewardedRequestError.getRewardedError().toString();

        Log.d(TAG, errorText);

        // Null once onDestroy has run, so a failure that arrives after destroy is only logged.
        if (mediationAdLoadCallback != null) {
            mediationAdLoadCallback.onFailure(createAdError(rewardedRequestError.getRewardedError(), errorText));
        }

    }

    @Override
    public void onAdError(@NonNull final RewardedInterstitialAd rewardedInterstitialAd,
                          @NonNull final RewardedError rewardedError) {

        final String errorText = "Smaato rewarded video ad error. Error: "
                + rewardedError.toString();

        Log.d(TAG, errorText);

        // An error becomes a load failure only while success has not yet been delivered; after
        // success it is only logged.
        if (mediationAdLoadCallback != null && mediationRewardedAdCallback == null) {
            mediationAdLoadCallback.onFailure(createAdError(rewardedError, errorText));
        }

    }

    @Override
    public void onAdClosed(@NonNull final RewardedInterstitialAd rewardedInterstitialAd) {

        Log.d(TAG, "Smaato rewarded video ad closed.");

        // Close, click, start and reward events all use the callback that onSuccess stored.
        mediationRewardedAdCallback.onAdClosed();

    }

    @Override
    public void onAdClicked(@NonNull final RewardedInterstitialAd rewardedInterstitialAd) {

        Log.d(TAG, "Smaato rewarded video ad clicked.");

        mediationRewardedAdCallback.reportAdClicked();

    }

    @Override
    public void onAdStarted(@NonNull final RewardedInterstitialAd rewardedInterstitialAd) {

        Log.d(TAG, "Smaato rewarded video ad opened.");
        Log.d(TAG, "Smaato rewarded video ad started.");

        // A single Smaato start event is reported to AdMob as an impression, an open and a video
        // start, in that order.
        mediationRewardedAdCallback.reportAdImpression();
        mediationRewardedAdCallback.onAdOpened();
        mediationRewardedAdCallback.onVideoStart();

    }

    @Override
    public void onAdReward(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {

        Log.d(TAG, "Smaato rewarded video ad reward.");

        // Video completion is reported before the reward is granted.
        mediationRewardedAdCallback.onVideoComplete();
        mediationRewardedAdCallback.onUserEarnedReward(getDefaultRewardItem());

    }

    @Override
    public void onAdTTLExpired(@NonNull final RewardedInterstitialAd rewardedInterstitialAd) {

        Log.d(TAG, "Smaato rewarded video ad expired.");

        // Expiry before success is reported as an internal error.
        if (mediationAdLoadCallback != null && mediationRewardedAdCallback == null) {
            mediationAdLoadCallback.onFailure(createAdError(RewardedError.INTERNAL_ERROR, "Smaato rewarded video ad expired."));
        }

    }

    /**
     * Drops both AdMob callbacks, so the null checks in the failure and expiry paths stop any
     * further load reports.
     */
    public void onDestroy() {
        mediationAdLoadCallback = null;
        this.mediationRewardedAdCallback = null;
    }
}
