/*
 * Collapses the many core loader error kinds into a few video-facing codes through a single
 * stateless switch, so several distinct failures look identical to callers.
 */
package com.smaato.sdk.video;

import android.support.annotation.NonNull;

import com.smaato.sdk.core.ad.AdLoader;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.video.ad.VideoError;

/**
 * Turns core loader errors into the public VideoError codes handed to LoadListener.
 */
class VideoErrorMapper {

    @NonNull
    public VideoError map(@NonNull AdLoader.Error adLoaderError) {
        // Fails fast with a descriptive message, since switching on a null enum would otherwise
        // throw a bare NullPointerException.
        Objects.requireNonNull(adLoaderError, "Parameter adLoaderError cannot be null for BannerErrorMapperUtil::map");
        switch (adLoaderError) {
            case NO_AD:
                return VideoError.NO_AD_AVAILABLE;
            case BAD_REQUEST:
                return VideoError.INVALID_REQUEST;
            // Presenter building, response, API and configuration failures are not told apart;
            // callers see only INTERNAL_ERROR.
            case PRESENTER_BUILDER_GENERIC:
            case INVALID_RESPONSE:
            case API:
            case CONFIGURATION_ERROR:
            case INTERNAL:
                return VideoError.INTERNAL_ERROR;
            // Both a failed request and a missing connection report as NETWORK_ERROR.
            case NETWORK:
            case NO_CONNECTION:
                return VideoError.NETWORK_ERROR;
            // An expired time-to-live is reported the same way as an expired creative resource.
            case TTL_EXPIRED:
            case CREATIVE_RESOURCE_EXPIRED:
                return VideoError.CREATIVE_RESOURCE_EXPIRED;
            // Any AdLoader.Error not listed above is reported as INTERNAL_ERROR.
            default:
                return VideoError.INTERNAL_ERROR;
        }
    }
}
