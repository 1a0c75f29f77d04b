package com.smaato.sdk.rewarded;

import android.support.annotation.NonNull;

/**
 * Is implemented by the publisher to hear of a rewarded ad's load and display. Every method is
 * called on the main thread.
 */
public interface EventListener {

    /**
     * The ad is loaded and can be shown with {@link RewardedInterstitialAd#showAd()}.
     */
    void onAdLoaded(@NonNull RewardedInterstitialAd rewardedInterstitialAd);

    /**
     * The ad could not be loaded.
     */
    void onAdFailedToLoad(@NonNull RewardedRequestError rewardedRequestError);

    /**
     * The loaded or shown ad failed.
     */
    void onAdError(@NonNull RewardedInterstitialAd rewardedInterstitialAd, @NonNull RewardedError rewardedError);

    /**
     * The full-screen ad is closed.
     */
    void onAdClosed(@NonNull RewardedInterstitialAd rewardedInterstitialAd);

    void onAdClicked(@NonNull RewardedInterstitialAd rewardedInterstitialAd);

    /**
     * The ad's video started playing.
     */
    void onAdStarted(@NonNull RewardedInterstitialAd rewardedInterstitialAd);

    /**
     * The video was watched to its end: the user earned the reward.
     */
    void onAdReward(@NonNull RewardedInterstitialAd rewardedInterstitialAd);

    /**
     * The ad expired before it was shown; load a new one.
     */
    void onAdTTLExpired(@NonNull RewardedInterstitialAd rewardedInterstitialAd);
}
