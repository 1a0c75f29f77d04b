/*
 * Public contract for a loaded video ad. It exposes the request identifiers, a close-button
 * switch, presentation via show, and an availability check. There is one single-method listener
 * per lifecycle event. Each setter returns the Video so that calls can be chained.
 */
package com.smaato.soma.sdk.video.ad;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smaato.soma.sdk.core.ad.UserInfo;

public interface Video {

    @NonNull
    String getPublisherId();

    @NonNull
    String getAdSpaceId();

    /**
     * Takes effect only if called before show, which reads the flag when it launches the player.
     */
    void setCloseButtonEnabled(boolean isActive);

    void show();

    /**
     * Lets callers check, before calling show, whether the ad can still be presented.
     */
    boolean isAvailableForPresentation();

    @Nullable
    UserInfo getUserInfo();

    @NonNull
    Video setOnCloseListener(@Nullable OnCloseListener listener);

    @NonNull
    Video setOnStartListener(@Nullable OnStartListener listener);

    @NonNull
    Video setOnCompleteListener(@Nullable OnCompleteListener listener);

    @NonNull
    Video setOnClickListener(@Nullable OnClickListener listener);

    @NonNull
    Video setOnTtlExpiredListener(@Nullable OnTtlExpiredListener listener);

    @FunctionalInterface
    interface OnStartListener {
        void onStart(@NonNull Video video);
    }

    @FunctionalInterface
    interface OnCloseListener {
        void onClose(@NonNull Video video);
    }


    @FunctionalInterface
    interface OnCompleteListener {
        void onComplete(@NonNull Video video);
    }


    @FunctionalInterface
    interface OnClickListener {
        void onClick(@NonNull Video video);
    }

    @FunctionalInterface
    interface OnTtlExpiredListener {
        void onTtlExpired(@NonNull Video video);
    }
}
