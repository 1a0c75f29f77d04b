/*
 * Gives empty bodies for every VideoAdPresenter.Listener callback, including onAdViewed and
 * onAdError, so subclasses override only the events they handle.
 */
package com.smaato.sdk.video.repository;

public abstract class VideoAdPresenterListenerAdapter implements VideoAdPresenter.Listener {
    @Override
    public void onStart() {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onTTLExpired() {

    }

    @Override
    public void onAdClicked() {

    }

    public void onAdViewed() {

    }

    public void onAdError() {

    }
}
