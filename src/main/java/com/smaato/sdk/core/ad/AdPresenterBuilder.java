package com.smaato.sdk.core.ad;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.framework.SomaApiContext;

/**
 * Builds the presenter of an ad format's response; modules register one for each format they support.
 */
public interface AdPresenterBuilder {

    /**
     * Builds the presenter of the response in the context and tells the listener, on any thread.
     */
    void buildAdPresenter(@NonNull SomaApiContext somaApiContext, @NonNull Listener listener);

    /**
     * Told of the end of a build.
     */
    interface Listener {
        void onAdPresenterBuildSuccess(@NonNull AdPresenterBuilder adPresenterBuilder, @NonNull AdPresenter adPresenter);

        void onAdPresenterBuildError(@NonNull AdPresenterBuilder adPresenterBuilder, @NonNull AdLoaderException exception);
    }
}
