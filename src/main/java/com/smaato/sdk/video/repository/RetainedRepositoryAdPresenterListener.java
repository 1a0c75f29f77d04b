/*
 * Base listener that turns the presenter's close, completion, TTL expiry and error events into a
 * single onReadyToBeRemovedFromCache call for the presenter given at construction, while start,
 * viewed and click events are ignored; subclasses decide how the removal is done.
 */
package com.smaato.sdk.video.repository;

import android.support.annotation.NonNull;

public abstract class RetainedRepositoryAdPresenterListener implements VideoAdPresenter.Listener {

    @NonNull
    private final VideoAdPresenter videoAdPresenter;

    /**
     * The stored presenter, not the event source, is what every removal callback receives.
     */
    RetainedRepositoryAdPresenterListener(@NonNull VideoAdPresenter videoAdPresenter) {
        this.videoAdPresenter = videoAdPresenter;
    }

    abstract void onReadyToBeRemovedFromCache(@NonNull VideoAdPresenter adPresenter);

    @Override
    public void onStart() {
        // Do nothing on client start the ad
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
    }

    @Override
    public void onAdClicked() {
    }

    public void onAdError() {
        onReadyToBeRemovedFromCache(videoAdPresenter);
    }
}
