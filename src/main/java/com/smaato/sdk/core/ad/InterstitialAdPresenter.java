/*
 * Interface for presenting an interstitial ad. Beyond AdPresenter, it takes one listener for
 * outgoing events and one incoming call for a close click.
 */
package com.smaato.sdk.core.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Presents an interstitial ad.
 */
public interface InterstitialAdPresenter extends AdPresenter {

    void setListener(@Nullable Listener listener);

    void onCloseClicked();

    /**
     * Told of what happens to a shown interstitial.
     */
    interface Listener {
        void onAdViewed(@NonNull InterstitialAdPresenter presenter);

        void onAdClicked(@NonNull InterstitialAdPresenter presenter);

        void onAdError(@NonNull InterstitialAdPresenter presenter);

        /**
         * onShowCloseButton, onAdResized and onAdClosed carry no presenter, so a listener shared
         * by several interstitials cannot tell which one sent them.
         */
        void onShowCloseButton();

        void onClose(@NonNull InterstitialAdPresenter presenter);

        void onAdExpanded(@NonNull InterstitialAdPresenter presenter);

        void onAdUnload(@NonNull InterstitialAdPresenter presenter);

        void onAdResized();

        void onAdClosed();
    }
}
