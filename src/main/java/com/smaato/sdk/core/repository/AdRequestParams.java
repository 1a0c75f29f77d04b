package com.smaato.sdk.core.repository;

import androidx.annotation.Nullable;

/**
 * Extra parameters of an ad request.
 */
public final class AdRequestParams {

    @Nullable
    private final String ubUniqueId;

    /**
     * @param ubUniqueId id of a unified bidding response cached for this request, or null
     */
    public AdRequestParams(@Nullable String ubUniqueId) {
        this.ubUniqueId = ubUniqueId;
    }

    @Nullable
    public String getUBUniqueId() {
        return ubUniqueId;
    }
}
