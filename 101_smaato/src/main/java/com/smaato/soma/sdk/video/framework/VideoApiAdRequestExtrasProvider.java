/*
 * Adds the video type parameter to outgoing ad requests, but only to requests whose format is
 * VIDEO. The private constructor limits creation to getDefault, which fixes the type to
 * interstitial.
 */
package com.smaato.soma.sdk.video.framework;

import android.support.annotation.NonNull;

import com.smaato.soma.sdk.core.ad.AdFormat;
import com.smaato.soma.sdk.core.ad.ApiAdRequestExtras;
import com.smaato.soma.sdk.core.util.Objects;

final class VideoApiAdRequestExtrasProvider {

    @NonNull
    private static final String API_PARAM_EXTRA_VIDEO_TYPE_NAME = "videotype";

    @NonNull
    private final String videoType;

    private VideoApiAdRequestExtrasProvider(@NonNull String videoType) {
        this.videoType = Objects.requireNonNull(videoType);
    }

    @NonNull
    public static VideoApiAdRequestExtrasProvider getDefault() {
        return new VideoApiAdRequestExtrasProvider(VideoType.INTERSTITIAL);
    }

    public void addApiAdRequestExtras(@NonNull ApiAdRequestExtras apiAdRequestExtras) {
        if (apiAdRequestExtras.adFormat() == AdFormat.VIDEO) {
            // Requests of any other format pass through unchanged.
            apiAdRequestExtras.addApiParamExtra(API_PARAM_EXTRA_VIDEO_TYPE_NAME, videoType);
        }
    }
}
