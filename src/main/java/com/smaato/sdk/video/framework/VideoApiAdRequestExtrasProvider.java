/*
 * Adds a "videotype" request parameter to VIDEO requests, carrying the type fixed at construction.
 * The constructor is private, and getDefault is the only way shown to create an instance, always
 * with VideoType.INTERSTITIAL.
 */
package com.smaato.sdk.video.framework;

import android.support.annotation.NonNull;

import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.ad.ApiAdRequestExtras;
import com.smaato.sdk.core.util.Objects;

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
        // Requests of any other format are left untouched.
        if (apiAdRequestExtras.adFormat() == AdFormat.VIDEO) {
            apiAdRequestExtras.addApiParamExtra(API_PARAM_EXTRA_VIDEO_TYPE_NAME, videoType);
        }
    }
}
