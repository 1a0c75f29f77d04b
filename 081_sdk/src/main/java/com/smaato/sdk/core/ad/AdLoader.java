package com.smaato.sdk.core.ad;

import androidx.annotation.NonNull;

/**
 * Loads one ad: asks the ad server (or the unified-bidding cache) and builds the presenter of the
 * response's format through the modules' plugins.
 */
public class AdLoader {

    public enum Error {
        NO_AD,
        BAD_REQUEST,
        PRESENTER_BUILDER_GENERIC,
        INVALID_RESPONSE,
        API,
        CONFIGURATION_ERROR,
        INTERNAL,
        NETWORK,
        NO_CONNECTION,
        CREATIVE_RESOURCE_EXPIRED,
        TTL_EXPIRED,
        CANCELLED,
        NO_MANDATORY_CACHE
    }

    /**
     * Told of the end of a load.
     */
    public interface Listener {
        void onAdLoadSuccess(@NonNull AdLoader adLoader, @NonNull AdPresenter adPresenter);

        void onAdLoadError(@NonNull AdLoader adLoader, @NonNull AdLoaderException adLoaderException);
    }
}
