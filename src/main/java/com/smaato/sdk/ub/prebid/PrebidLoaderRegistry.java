package com.smaato.sdk.ub.prebid;

import androidx.annotation.NonNull;

import com.smaato.sdk.ub.config.Configuration;

/**
 * Runs prebid loads, a limited number at a time for each kind of ad.
 */
interface PrebidLoaderRegistry {

    void loadPrebid(@NonNull PrebidRequest request, @NonNull Configuration configuration,
                    @NonNull ApiPrebidLoader.Listener listener);

    /**
     * How many more loads the kind of ad may have running.
     */
    int remainingCapacity(@NonNull String typeUniqueKey);
}
