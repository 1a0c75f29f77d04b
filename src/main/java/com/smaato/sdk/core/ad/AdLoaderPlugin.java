package com.smaato.sdk.core.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.log.Logger;

/**
 * What a module lends the ad loader: presenter builders, request extras and the server format of a
 * requested format.
 */
public interface AdLoaderPlugin {

    @Nullable
    AdPresenterBuilder getAdPresenterBuilder(@NonNull AdFormat adFormat);

    void addApiAdRequestExtras(@NonNull ApiAdRequestExtras apiAdRequestExtras);

    @Nullable
    AdFormat resolveAdFormatToServerAdFormat(@NonNull AdFormat adFormat, @NonNull Logger logger);
}
