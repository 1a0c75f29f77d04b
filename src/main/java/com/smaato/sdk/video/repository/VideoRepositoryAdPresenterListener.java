/*
 * Maps each presenter event it handles (start, close, completion, TTL expiry, view, click and
 * error) to one abstract request to drop the bound presenter from cache. Subclasses only decide
 * how that removal happens.
 */
package com.smaato.sdk.video.repository;

import android.support.annotation.NonNull;

public abstract class VideoRepositoryAdPresenterListener implements VideoAdPresenter.Listener {

    @NonNull
    private final VideoAdPresenter videoAdPresenter;

    VideoRepositoryAdPresenterListener(@NonNull VideoAdPresenter videoAdPresenter) {
        this.videoAdPresenter = videoAdPresenter;
    }

    /**
     * Always receives the presenter given to the constructor, whatever event triggered the call.
     */
    public abstract void onReadyToBeRemovedFromCache(@NonNull VideoAdPresenter videoAdPresenter);

    @Override
    public void onStart() {
        onReadyToBeRemovedFromCache(this.videoAdPresenter);
    }

    @Override
    public void onClose() {
        onReadyToBeRemovedFromCache(this.videoAdPresenter);
    }

    @Override
    public void onCompleted() {
        onReadyToBeRemovedFromCache(this.videoAdPresenter);
    }

    @Override
    public void onTTLExpired() {
        onReadyToBeRemovedFromCache(this.videoAdPresenter);
    }

    public void onAdViewed() {
        onReadyToBeRemovedFromCache(this.videoAdPresenter);
    }

    @Override
    public void onAdClicked() {
        onReadyToBeRemovedFromCache(this.videoAdPresenter);
    }

    public void onAdError() {
        onReadyToBeRemovedFromCache(this.videoAdPresenter);
    }
}
