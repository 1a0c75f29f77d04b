/*
 * Describes a video presenter whose publisher and ad-space IDs let VideoRepository rebuild its
 * cache key, and whose listeners hear playback events.
 */
package com.smaato.soma.sdk.video.repository;

import android.support.annotation.NonNull;

import com.smaato.soma.sdk.core.ad.AdPresenter;

public interface VideoAdPresenter extends AdPresenter {

    @NonNull
    String getPublisherId();

    @NonNull
    String getAdSpaceId();

    void enableCloseButton(boolean enableCloseButton);

    void addListener(@NonNull Listener listener);

    void removeListener(@NonNull Listener listener);

    interface Listener extends AdPresenter.Listener {
        void onStart();

        void onClose();

        void onCompleted();

        void onTTLExpired();

        void onAdClicked();
    }

    /**
     * VideoRepository reuses a cached presenter only while this returns true.
     */
    boolean isValid();
}
