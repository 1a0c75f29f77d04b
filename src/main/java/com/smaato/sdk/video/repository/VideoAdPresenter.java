/*
 * Declares the video ad presenter contract that the repositories cache: its publisher and ad space
 * ids, from which cache keys are shaped, a validity check, back-press and close-button control,
 * and listener registration for playback lifecycle events.
 */
package com.smaato.sdk.video.repository;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.smaato.sdk.core.ad.AdPresenter;

public interface VideoAdPresenter extends AdPresenter {

    @NonNull
    String getPublisherId();

    @NonNull
    String getAdSpaceId();

    @MainThread
    void onBackPressed();

    void enableCloseButton(boolean enable);

    void addListener(@NonNull Listener listener);

    void removeListener(@NonNull Listener listener);

    boolean isValid();

    interface Listener extends AdPresenter.Listener {

        void onStart();

        void onClose();

        void onCompleted();

        void onTTLExpired();

        void onAdClicked();
    }
}
