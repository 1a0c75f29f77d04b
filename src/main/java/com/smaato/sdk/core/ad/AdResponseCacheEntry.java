package com.smaato.sdk.core.ad;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.api.ApiAdResponse;
import com.smaato.sdk.core.util.Objects;

/**
 * An ad response kept for a later load, found by its unique id (the response's session id).
 */
public final class AdResponseCacheEntry {

    @NonNull
    public final ApiAdResponse apiAdResponse;
    @NonNull
    public final String uniqueId;
    public final long requestTimestamp;

    public AdResponseCacheEntry(@NonNull ApiAdResponse apiAdResponse, long requestTimestamp) {
        this.apiAdResponse = Objects.requireNonNull(apiAdResponse);
        this.uniqueId = apiAdResponse.getSessionId();
        this.requestTimestamp = requestTimestamp;
    }

    @NonNull
    public ApiAdResponse getApiAdResponse() {
        return apiAdResponse;
    }
}
