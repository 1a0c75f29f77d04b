/*
 * Immutable request settings, made only through the nested Builder. Its build checks that the
 * publisher id, the ad space id and the format are present before copying every builder field into
 * a new instance. Width and height stay null unless set, and the mediation map defaults to empty.
 * The loader uses the two ids for the cache key and the server request, the format to find a
 * server format, and each mediation entry as a request extra.
 */
package com.smaato.sdk.core.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.Joiner;
import com.smaato.sdk.core.util.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * What an ad request asks for: the publisher's ad space, the ad format and the size (dp).
 */
public final class AdSettings {

    @NonNull
    private final String publisherId;
    @NonNull
    private final String adSpaceId;
    @NonNull
    private final AdFormat adFormat;
    /**
     * Boxed so that a size never set stays null instead of becoming 0.
     */
    @Nullable
    private final Integer width;
    @Nullable
    private final Integer height;
    /**
     * The builder's map is kept as given, not copied, so later changes to that map show through
     * the getter.
     */
    @NonNull
    private final Map<String, String> mediationParameters;

    /**
     * Reached only from build, after its checks. The two ids and the format have therefore passed
     * them, while width and height may still be null.
     */
    private AdSettings(@NonNull Builder builder) {
        publisherId = builder.publisherId;
        adSpaceId = builder.adSpaceId;
        adFormat = builder.adFormat;
        width = builder.width;
        height = builder.height;
        mediationParameters = builder.mediationParameters;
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

    /**
     * The width in dp, or null when not set.
     */
    @Nullable
    public Integer getWidth() {
        return width;
    }

    /**
     * The height in dp, or null when not set.
     */
    @Nullable
    public Integer getHeight() {
        return height;
    }

    /**
     * The mediation adapter's names and versions, sent as query parameters (empty when not set).
     */
    @NonNull
    public Map<String, String> getMediationParameters() {
        return mediationParameters;
    }

    public static final class Builder {
        private String publisherId;
        private String adSpaceId;
        private AdFormat adFormat;
        private Integer width;
        private Integer height;
        /**
         * Starts as the empty map, so settings built without mediation data still return an empty
         * map from the getter.
         */
        private Map<String, String> mediationParameters = Collections.emptyMap();

        @NonNull
        public Builder setPublisherId(@Nullable String publisherId) {
            this.publisherId = publisherId;
            return this;
        }

        @NonNull
        public Builder setAdSpaceId(@Nullable String adSpaceId) {
            this.adSpaceId = adSpaceId;
            return this;
        }

        @NonNull
        public Builder setAdFormat(@Nullable AdFormat adFormat) {
            this.adFormat = adFormat;
            return this;
        }

        @NonNull
        public Builder setWidth(int width) {
            // Not range-checked: zero or a negative value is stored as it is and sent with the
            // request.
            this.width = width;
            return this;
        }

        @NonNull
        public Builder setHeight(int height) {
            // Not range-checked either; the int is boxed and stored unchanged.
            this.height = height;
            return this;
        }

        @NonNull
        public Builder setMediationParameters(@NonNull Map<String, String> mediationParameters) {
            this.mediationParameters = mediationParameters;
            return this;
        }

        /**
         * @throws IllegalStateException when the publisher id, the ad space id or the format is missing
         */
        @NonNull
        public AdSettings build() {
            // Collects every missing name before throwing, so one message lists them all. For
            // example, a null format with both ids present gives "Missing required parameter(s):
            // adFormat".
            final List<String> missing = new ArrayList<>();
            if (TextUtils.isEmpty(publisherId)) {
                missing.add("publisherId");
            }
            if (TextUtils.isEmpty(adSpaceId)) {
                missing.add("adSpaceId");
            }
            if (adFormat == null) {
                missing.add("adFormat");
            }
            if (!missing.isEmpty()) {
                // Thrown before any instance exists, so no AdSettings can hold a missing id or a
                // missing format.
                throw new IllegalStateException("Missing required parameter(s): " + Joiner.join(", ", missing));
            }
            return new AdSettings(this);
        }
    }
}
