/*
 * Pairs an ad request with the ad server's response to it, so a presenter builder can read both
 * from one object. The pair is fixed at construction.
 */
package com.smaato.sdk.core.framework;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.api.ApiAdRequest;
import com.smaato.sdk.core.api.ApiAdResponse;
import com.smaato.sdk.core.util.Objects;

/**
 * An ad request and the ad server's response to it, from which a presenter is built.
 */
public final class SomaApiContext {

    @NonNull
    private final ApiAdRequest apiAdRequest;
    @NonNull
    private final ApiAdResponse apiAdResponse;

    public SomaApiContext(@NonNull ApiAdRequest apiAdRequest, @NonNull ApiAdResponse apiAdResponse) {
        // Both are checked with requireNonNull when the object is built, which is what the
        // non-null getters rely on.
        this.apiAdRequest = Objects.requireNonNull(apiAdRequest);
        this.apiAdResponse = Objects.requireNonNull(apiAdResponse);
    }

    @NonNull
    public ApiAdRequest getApiAdRequest() {
        return apiAdRequest;
    }

    @NonNull
    public ApiAdResponse getApiAdResponse() {
        return apiAdResponse;
    }
}
