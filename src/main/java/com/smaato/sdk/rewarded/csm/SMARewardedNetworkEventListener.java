package com.smaato.sdk.rewarded.csm;

/**
 * Told by a {@link SMARewardedNetworkEvent} of its rewarded ad.
 */
public interface SMARewardedNetworkEventListener {

    void onAdLoaded();

    void onAdFailedToLoad();

    /**
     * The ad failed while shown, or to load (some networks report both so).
     */
    void onAdError();

    void onAdClosed();

    void onAdClicked();

    void onAdStarted();

    void onAdReward();

    void onAdTTLExpired();
}
