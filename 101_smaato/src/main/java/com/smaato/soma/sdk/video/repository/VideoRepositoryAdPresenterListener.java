/*
 * Watches one cached presenter and calls onReadyToBeRemovedFromCache with it on start, close,
 * completion, TTL expiry, view, click or error. Any of these ends the presenter's time in the
 * cache. VideoRepository supplies the removal action.
 */
package com.smaato.soma.sdk.video.repository;

import android.support.annotation.NonNull;

public abstract class VideoRepositoryAdPresenterListener implements VideoAdPresenter.Listener {

    /**
     * Kept because the listener callbacks carry no arguments, yet each must pass the watched
     * presenter on.
     */
    @NonNull
    private final VideoAdPresenter videoAdPresenter;

    VideoRepositoryAdPresenterListener(@NonNull VideoAdPresenter videoAdPresenter) {
        this.videoAdPresenter = videoAdPresenter;
    }

    public abstract void onReadyToBeRemovedFromCache(@NonNull VideoAdPresenter videoAdPresenter);

    @Override
    public void onStart() {
        onReadyToBeRemovedFromCache(videoAdPresenter);
    }

    @Override
    public void onClose() {
        onReadyToBeRemovedFromCache(videoAdPresenter);
    }

    @Override
    public void onCompleted() {
        onReadyToBeRemovedFromCache(videoAdPresenter);
    }

    @Override
    public void onTTLExpired() {
        onReadyToBeRemovedFromCache(videoAdPresenter);
    }

    public void onAdViewed() {
        onReadyToBeRemovedFromCache(videoAdPresenter);
    }

    @Override
    public void onAdClicked() {
        onReadyToBeRemovedFromCache(videoAdPresenter);
    }

    public void onAdError() {
        onReadyToBeRemovedFromCache(videoAdPresenter);
    }
}
