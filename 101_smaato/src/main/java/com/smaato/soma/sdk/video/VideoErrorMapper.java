/*
 * Converts the core ad loader's error categories into the smaller set of video errors shown to
 * publishers. Network failures are kept apart from no-fill and bad-request cases. Everything else
 * becomes INTERNAL_ERROR.
 */
package com.smaato.soma.sdk.video;

import android.support.annotation.NonNull;

import com.smaato.soma.sdk.core.ad.AdLoader;
import com.smaato.soma.sdk.core.util.Objects;
import com.smaato.soma.sdk.video.ad.VideoError;

class VideoErrorMapper {

    @NonNull
    public VideoError map(@NonNull AdLoader.Error adLoaderError) {
        // Fails fast on null before the switch, which would otherwise throw while reading the
        // enum.
        Objects.requireNonNull(adLoaderError, "Parameter adLoaderError cannot be null for BannerErrorMapperUtil::map");

        switch (adLoaderError) {
            case NO_AD:
                return VideoError.NO_AD_AVAILABLE;

            case BAD_REQUEST:
                return VideoError.INVALID_REQUEST;

            case NO_CONNECTION:
            case NETWORK:
                return VideoError.NETWORK_ERROR;

            case INVALID_RESPONSE:
            case PRESENTER_BUILDER_GENERIC:
            case API:
            case CONFIGURATION_ERROR:
            case INTERNAL:
                return VideoError.INTERNAL_ERROR;

            // Any loader error not listed above also becomes INTERNAL_ERROR.
            default:
                return VideoError.INTERNAL_ERROR;
        }
    }
}
