/*
 * Adapts the generic ad-loader callback to video ads. A successful load that carries a
 * VideoAdPresenter goes to the success callback. Any other presenter type is turned into an
 * INVALID_RESPONSE error instead, and loader errors pass straight to the error callback. Both
 * callbacks are optional and are set after construction; when one is unset, its events are
 * dropped.
 */
package com.smaato.sdk.video.repository;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smaato.sdk.core.ad.AdLoader;
import com.smaato.sdk.core.ad.AdLoaderException;
import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.util.Objects;

public class VideoRepositoryAdLoaderListener implements AdLoader.Listener {

    @Nullable
    private OnLoadSuccessListener onLoadSuccessListener;
    @Nullable
    private OnLoadErrorListener onLoadErrorListener;

    @FunctionalInterface
    interface OnLoadSuccessListener {
        void onAdLoadSuccess(@NonNull AdLoader adLoader, @NonNull VideoAdPresenter adPresenter);
    }

    @FunctionalInterface
    interface OnLoadErrorListener {
        void onAdLoadError(@NonNull AdLoader adLoader, @NonNull AdLoaderException error);
    }

    void setOnLoadSuccessListener(@Nullable OnLoadSuccessListener onLoadSuccessListener) {
        this.onLoadSuccessListener = onLoadSuccessListener;
    }

    void setOnLoadErrorListener(@Nullable OnLoadErrorListener onLoadErrorListener) {
        this.onLoadErrorListener = onLoadErrorListener;
    }

    @Override
    public void onAdLoadSuccess(@NonNull AdLoader adLoader, @NonNull AdPresenter adPresenter) {
        // The instanceof check guards the cast below, so a presenter of any other class never
        // reaches the success callback and is reported as an error instead.
        if (adPresenter instanceof VideoAdPresenter) {
            Objects.onNotNull(onLoadSuccessListener, onLoadSuccessListener -> onLoadSuccessListener.onAdLoadSuccess(adLoader, (VideoAdPresenter) adPresenter));
        } else {
            // The exception is built even when no error callback is set; it is never thrown and
            // serves only as the cause inside the AdLoaderException.
            final IllegalArgumentException e = new IllegalArgumentException(
                    String.format("Unable to handle %s class. Only VideoAdPresenter class allowed", adPresenter.getClass())
            );
            Objects.onNotNull(onLoadErrorListener, onLoadErrorListener -> onLoadErrorListener.onAdLoadError(
                    adLoader, new AdLoaderException(AdLoader.Error.INVALID_RESPONSE, e)
            ));
        }
    }

    @Override
    public void onAdLoadError(@NonNull AdLoader adLoader, @NonNull AdLoaderException error) {
        Objects.onNotNull(onLoadErrorListener, onLoadErrorListener -> onLoadErrorListener.onAdLoadError(adLoader, error));
    }
}
