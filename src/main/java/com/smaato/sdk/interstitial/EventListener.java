package com.smaato.sdk.interstitial;

import androidx.annotation.NonNull;

/**
 * Is implemented by the publisher to hear of an interstitial ad's load and display. Every method
 * is called on the main thread.
 */
public interface EventListener {

    /**
     * The ad is loaded and can be shown with {@link InterstitialAd#showAd(android.app.Activity)}.
     */
    void onAdLoaded(@NonNull InterstitialAd interstitialAd);

    /**
     * The ad could not be loaded.
     */
    void onAdFailedToLoad(@NonNull InterstitialRequestError interstitialRequestError);

    /**
     * The loaded or shown ad failed.
     */
    void onAdError(@NonNull InterstitialAd interstitialAd, @NonNull InterstitialError interstitialError);

    /**
     * The ad is shown full screen.
     */
    void onAdOpened(@NonNull InterstitialAd interstitialAd);

    /**
     * The full-screen ad is closed.
     */
    void onAdClosed(@NonNull InterstitialAd interstitialAd);

    void onAdClicked(@NonNull InterstitialAd interstitialAd);

    void onAdImpression(@NonNull InterstitialAd interstitialAd);

    /**
     * The ad expired before it was shown; load a new one.
     */
    void onAdTTLExpired(@NonNull InterstitialAd interstitialAd);
}
