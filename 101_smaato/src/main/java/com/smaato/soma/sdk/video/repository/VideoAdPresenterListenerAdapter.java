/*
 * Gives every video presenter listener callback an empty body, so a subclass overrides only the
 * events it needs. onAdViewed and onAdError are further no-op methods.
 */
package com.smaato.soma.sdk.video.repository;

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
