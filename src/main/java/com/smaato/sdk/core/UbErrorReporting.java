package com.smaato.sdk.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.ad.AdLoader;

/**
 * Reports the loading error of an ad that came from a unified-bidding response.
 */
public interface UbErrorReporting {

    void report(@NonNull AdLoader.Error error, @NonNull Param param);

    /**
     * What is known of the failed ad.
     */
    interface Param {
        @NonNull
        String publisherId();

        long requestTimestamp();

        @NonNull
        String adSpaceId();

        @Nullable
        String sessionId();

        @Nullable
        String creativeId();

        @Nullable
        AdFormat adFormat();
    }
}
