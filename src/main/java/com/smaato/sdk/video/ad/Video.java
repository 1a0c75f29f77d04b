package com.smaato.sdk.video.ad;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smaato.sdk.core.ad.UserInfo;

/**
 * Interface to control video ad
 */
public interface Video {

    /**
     * In case presenting was not started in TTL the listener is called
     */
    @FunctionalInterface
    interface OnTtlExpiredListener {
        /**
         * Receives the same Video the listener was set on, so one listener can serve several ads.
         * After expiry, isAvailableForPresentation reports false and show only logs.
         */
        void onTtlExpired(@NonNull Video video);
    }

    /**
     * When ad is clicked
     */
    @FunctionalInterface
    interface OnClickListener {
        /**
         * Receives the Video that was clicked. VideoAd passes this call through its handler,
         * reading whichever listener is set when the event is dispatched.
         */
        void onClick(@NonNull Video video);
    }

    /**
     * When video presentation is closed
     */
    @FunctionalInterface
    interface OnCloseListener {
        /**
         * Receives the Video whose presentation closed. Setting a null close listener drops this
         * event, since no listener is then stored.
         */
        void onClose(@NonNull Video video);
    }

    /**
     * When complete video is played
     */
    @FunctionalInterface
    interface OnCompleteListener {
        /**
         * Receives the Video that played to the end. It is a separate event from close, so an ad
         * can be closed without it.
         */
        void onComplete(@NonNull Video video);
    }

    /**
     * When video presentation was started
     */
    @FunctionalInterface
    interface OnStartListener {
        /**
         * Receives the Video whose presentation began. This follows a show call made while the ad
         * was still valid.
         */
        void onStart(@NonNull Video video);
    }

    /**
     * @return Associated with the ad publisher id.
     */
    @NonNull
    String getPublisherId();

    /**
     * @return Ad space id.
     */
    @NonNull
    String getAdSpaceId();

    /**
     * @return User info
     */
    @Nullable
    UserInfo getUserInfo();

    /**
     * Call to enable or disable a "Close Button" which is otherwise not displayed.
     *
     * @param enabled If the "Close Button" should be enabled
     */
    void setCloseButtonEnabled(boolean enabled);

    /**
     * Start presenting the video.
     */
    void show();

    /**
     * Check if loaded video can still be presented.
     *
     * @return true if video can be shown, false if it is already shown or expired.
     */
    boolean isAvailableForPresentation();

    /**
     * A {@link com.smaato.sdk.video.ad.Video.OnCloseListener} to be used to process all ad `close` related
     * events received from Ad SDK
     *
     * @param onCloseListener {@link com.smaato.sdk.video.ad.Video.OnCloseListener}
     */
    @NonNull Video setOnCloseListener(@Nullable OnCloseListener onCloseListener);

    /**
     * A {@link com.smaato.sdk.video.ad.Video.OnStartListener} to be used to process all ad `start` related
     * events received from Ad SDK
     *
     * @param onStartListener {@link OnStartListener}
     */
    @NonNull Video setOnStartListener(@Nullable OnStartListener onStartListener);

    /**
     * A {@link com.smaato.sdk.video.ad.Video.OnCompleteListener} to be used to process all ad `complete` related
     * events received from Ad SDK
     *
     * @param onCompleteListener {@link com.smaato.sdk.video.ad.Video.OnCompleteListener}
     */
    @NonNull Video setOnCompleteListener(@Nullable OnCompleteListener onCompleteListener);

    /**
     * A {@link com.smaato.sdk.video.ad.Video.OnClickListener} to be used to process all click ad related
     * events received from Ad SDK
     *
     * @param onClickListener {@link com.smaato.sdk.video.ad.Video.OnClickListener} to be used to process
     *                        all `click` related
     */
    @NonNull Video setOnClickListener(@Nullable OnClickListener onClickListener);

    /**
     * A {@link com.smaato.sdk.video.ad.Video.OnTtlExpiredListener} to be used to process all ttl expired ad related
     * events received from Ad SDK
     *
     * @param onTtlExpiredListener {@link com.smaato.sdk.video.ad.Video.OnTtlExpiredListener} to be used to process
     *                             all `ttl expired` related
     */
    @NonNull Video setOnTtlExpiredListener(@Nullable OnTtlExpiredListener onTtlExpiredListener);
}
