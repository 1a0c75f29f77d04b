/*
 * Immutable description of one ad request. Publisher, ad space and format are required, size and
 * the unified-bidding id are optional, and extra parameters travel as a map from name to value.
 * The class only stores and returns these values.
 */
package com.smaato.sdk.core.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.util.Objects;

import java.util.Map;

/**
 * An ad request as sent to the ad server.
 */
public final class ApiAdRequest {

    @NonNull
    private final String publisherId;
    @NonNull
    private final String adSpaceId;
    @NonNull
    private final AdFormat adFormat;
    /**
     * Width and height are checked separately, so a request may carry one without the other, for
     * example width 320 with height null.
     */
    @Nullable
    private final Integer width;
    @Nullable
    private final Integer height;
    @Nullable
    private final String ubUniqueId;
    @NonNull
    private final Map<String, Object> extraParameters;

    /**
     * @param adFormat        the format the server is asked for
     * @param ubUniqueId      the id of a unified-bidding response, or null
     * @param extraParameters more query parameters, e.g. the modules' extras
     */
    public ApiAdRequest(@NonNull String publisherId, @NonNull String adSpaceId, @NonNull AdFormat adFormat,
                        @Nullable Integer width, @Nullable Integer height, @Nullable String ubUniqueId,
                        @NonNull Map<String, Object> extraParameters) {
        this.publisherId = Objects.requireNonNull(publisherId);
        this.adSpaceId = Objects.requireNonNull(adSpaceId);
        this.adFormat = Objects.requireNonNull(adFormat);
        this.width = width;
        this.height = height;
        this.ubUniqueId = ubUniqueId;
        // The map is required but may be empty. Its values are typed Object, so nothing here
        // restricts what kinds of values go in.
        this.extraParameters = Objects.requireNonNull(extraParameters);
    }

    @NonNull
    public String getPublisherId() {
        return publisherId;
    }

    @NonNull
    public String getAdSpaceId() {
        return adSpaceId;
    }

    @NonNull
    public AdFormat getAdFormat() {
        return adFormat;
    }

    @Nullable
    public Integer getWidth() {
        return width;
    }

    @Nullable
    public Integer getHeight() {
        return height;
    }

    @Nullable
    public String getUbUniqueId() {
        return ubUniqueId;
    }

    @NonNull
    public Map<String, Object> getExtraParameters() {
        // Returns the stored map itself, not a copy, so a caller that changes it changes this
        // request.
        return extraParameters;
    }
}
