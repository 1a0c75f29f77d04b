package com.smaato.sdk.interstitial.csm;

/**
 * Told by a {@link SMAInterstitialNetworkEvent} of its interstitial.
 */
public interface SMAInterstitialNetworkEventListener {

    void onAdLoaded();

    void onAdFailedToLoad();

    /**
     * The interstitial is shown (its impression).
     */
    void onAdOpened();

    void onAdClosed();

    void onAdClicked();

    void onAdTTLExpired();
}
