package com.smaato.sdk.core.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Presents a rewarded ad.
 */
public interface RewardedAdPresenter extends AdPresenter {

    void setListener(@Nullable Listener listener);

    /**
     * The user pressed the close button that {@link Listener#onShowCloseButton()} asked for.
     */
    void onCloseClicked();

    /**
     * Told of what happens to a shown rewarded ad, on any thread.
     */
    interface Listener {
        /** Playback started. */
        void onStart(@NonNull RewardedAdPresenter presenter);

        /** Playback ran to its end: the user earned the reward. */
        void onCompleted(@NonNull RewardedAdPresenter presenter);

        void onAdClicked(@NonNull RewardedAdPresenter presenter);

        void onAdError(@NonNull RewardedAdPresenter presenter);

        /** The user may close the ad now. */
        void onShowCloseButton();

        /** The ad is done: its screen is to be closed. */
        void onClose(@NonNull RewardedAdPresenter presenter);
    }
}
