/*
 * Adapts the loader's general callbacks to the video repository. A success is forwarded only when
 * the presenter is a VideoAdPresenter; any other presenter is turned into an INVALID_RESPONSE
 * error. Errors are forwarded unchanged. Both targets are nullable fields that
 * VideoAdLoaderRepository sets when it is constructed.
 */
package com.smaato.soma.sdk.video.repository;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smaato.soma.sdk.core.ad.AdLoader;
import com.smaato.soma.sdk.core.ad.AdLoaderException;
import com.smaato.soma.sdk.core.ad.AdPresenter;
import com.smaato.soma.sdk.core.util.Objects;

public class VideoRepositoryAdLoaderListener implements AdLoader.Listener {

    @Nullable
    private OnLoadSuccessListener onLoadSuccessListener;
    @Nullable
    private OnLoadErrorListener onLoadErrorListener;

    void setOnLoadSuccessListener(@Nullable OnLoadSuccessListener onLoadSuccessListener) {
        this.onLoadSuccessListener = onLoadSuccessListener;
    }

    void setOnLoadErrorListener(@Nullable OnLoadErrorListener onLoadErrorListener) {
        this.onLoadErrorListener = onLoadErrorListener;
    }

    @Override
    public void onAdLoadSuccess(@NonNull AdLoader adLoader, @NonNull AdPresenter adPresenter) {
        // Example: a presenter of another AdPresenter type makes the error callback receive an
        // AdLoaderException wrapping an IllegalArgumentException that names the class. The pending
        // cache entry is then cleared through the error path, and VideoRepository's waiting
        // listener is told of the failure.
        if (adPresenter instanceof VideoAdPresenter) {
            Objects.onNotNull(onLoadSuccessListener, onLoadSuccessListener1 -> onLoadSuccessListener1.onAdLoadSuccess(adLoader, (VideoAdPresenter) adPresenter));
        } else {
            IllegalArgumentException exception = new IllegalArgumentException(String.format("Unable to handle %s class. Only VideoAdPresenter class allowed", adPresenter.getClass()));
            Objects.onNotNull(onLoadErrorListener, onLoadErrorListener1 -> onLoadErrorListener1.onAdLoadError(adLoader, new AdLoaderException(AdLoader.Error.INVALID_RESPONSE, exception)));
        }
    }

    @Override
    public void onAdLoadError(@NonNull AdLoader adLoader, @NonNull AdLoaderException exception) {
        Objects.onNotNull(onLoadErrorListener, onLoadErrorListener -> onLoadErrorListener.onAdLoadError(adLoader, exception));
    }

    /**
     * The loader is passed along because VideoAdLoaderRepository identifies the original request
     * by it.
     */
    @FunctionalInterface
    interface OnLoadSuccessListener {
        void onAdLoadSuccess(@NonNull AdLoader adLoader, @NonNull VideoAdPresenter videoAdPresenter);
    }

    @FunctionalInterface
    interface OnLoadErrorListener {
        void onAdLoadError(@NonNull AdLoader adLoader, @NonNull AdLoaderException exception);
    }
}
