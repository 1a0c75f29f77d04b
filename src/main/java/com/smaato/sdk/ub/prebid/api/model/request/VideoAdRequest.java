/*
 * Holds the request fields for one video impression and writes them to a JSON object under short
 * keys. Instances come only from the nested builder's build method. It checks that boxingallowed
 * and skip are 0 or 1 and requires the size, durations, MIME list, protocols and blocked
 * attributes. It builds the playback, API, delivery and companion collections from null and leaves
 * the four trailing optional values null. toJson always writes the size, skip, duration, MIME and
 * protocol keys, and adds the rest only when they are set or non-empty.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.collections.Lists;
import com.smaato.sdk.core.util.collections.Sets;
import com.smaato.sdk.ub.JsonUtils;
import com.smaato.sdk.ub.util.JsonProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class VideoAdRequest implements JsonProvider {

    private int width;
    private int height;
    /**
     * The builder limits skip to 0 or 1, but skipMin gets no range check.
     */
    private int skip;
    private int skipMin;
    /**
     * The builder also limits this value to 0 or 1.
     */
    private int boxingAllowed;
    @NonNull
    private Set<Integer> protocols;
    @NonNull
    private Set<Integer> blockedAttributes;
    @NonNull
    private Set<Integer> playbackMethods;
    @NonNull
    private Set<Integer> apiFrameworks;
    @NonNull
    private Set<Integer> deliveryMethods;
    @NonNull
    private List<String> mimes;
    @NonNull
    private List<BannerAdRequest> companionAds;
    private int minDuration;
    private int maxDuration;
    @Nullable
    private Integer linearity;
    @Nullable
    private Integer startDelay;
    @Nullable
    private Integer sequence;
    @Nullable
    private Integer maxExtended;
    @Nullable
    private Integer minBitrate;
    @Nullable
    private Integer maxBitrate;

    /**
     * The constructor is private and does no null checks of its own. The builder's build method is
     * its only caller.
     */
    private VideoAdRequest(final int width, final int height, final int skip, final int skipMin, final int minDuration, final int maxDuration, final int boxingAllowed, @NonNull final List<String> mimes, @NonNull final Set<Integer> protocols, @NonNull final Set<Integer> playbackMethods, @NonNull
            Set<Integer> apiFrameworks, @NonNull Set<Integer> blockedAttributes, @NonNull Set<Integer> deliveryMethods, @NonNull final List<BannerAdRequest> companionAds, @Nullable final Integer linearity, @Nullable final Integer startDelay, @Nullable final Integer sequence, @Nullable final Integer maxExtended, @Nullable final Integer minBitrate, @Nullable final Integer maxBitrate) {
        this.width = width;
        this.height = height;
        this.skip = skip;
        this.skipMin = skipMin;
        this.boxingAllowed = boxingAllowed;
        this.mimes = mimes;
        this.protocols = protocols;
        this.blockedAttributes = blockedAttributes;
        this.playbackMethods = playbackMethods;
        this.apiFrameworks = apiFrameworks;
        this.deliveryMethods = deliveryMethods;
        this.companionAds = companionAds;
        this.maxDuration = maxDuration;
        this.linearity = linearity;
        this.startDelay = startDelay;
        this.minDuration = minDuration;
        this.sequence = sequence;
        this.maxExtended = maxExtended;
        this.minBitrate = minBitrate;
        this.maxBitrate = maxBitrate;
    }

    @Override
    @NonNull
    public final JSONObject toJson() {
        Map<String, Object> serializedStructure = new HashMap<>();
        serializedStructure.put("w", width);
        serializedStructure.put("h", height);
        serializedStructure.put("skip", skip);
        serializedStructure.put("skipmin", skipMin);
        serializedStructure.put("boxingallowed", boxingAllowed);
        // MIME types and protocols are written even when they are empty. The four sets below are
        // written only when they are non-empty.
        serializedStructure.put("mimes", mimes);
        serializedStructure.put("protocols", protocols);
        serializedStructure.put("minduration", minDuration);
        serializedStructure.put("maxduration", maxDuration);
        // Only null is skipped here, so a start delay of 0, as VideoPlacementConsumer sets, is
        // still written.
        if (linearity != null) {
            serializedStructure.put("linearity", linearity);
        }
        if (startDelay != null) {
            serializedStructure.put("startdelay", startDelay);
        }
        if (!blockedAttributes.isEmpty()) {
            serializedStructure.put("battr", blockedAttributes);
        }
        if (!playbackMethods.isEmpty()) {
            serializedStructure.put("playbackmethod", playbackMethods);
        }
        if (!deliveryMethods.isEmpty()) {
            serializedStructure.put("delivery", deliveryMethods);
        }
        if (!apiFrameworks.isEmpty()) {
            serializedStructure.put("api", apiFrameworks);
        }
        if (!companionAds.isEmpty()) {
            // Each companion banner is written out through JsonUtils.toJson.
            serializedStructure.put("companionad", JsonUtils.toJson(companionAds));
        }
        // The builder always passes null for sequence, maxextended, minbitrate and maxbitrate, so
        // these keys never appear.
        if (sequence != null) {
            serializedStructure.put("sequence", sequence);
        }
        if (maxExtended != null) {
            serializedStructure.put("maxextended", maxExtended);
        }
        if (minBitrate != null) {
            serializedStructure.put("minbitrate", minBitrate);
        }
        if (maxBitrate != null) {
            serializedStructure.put("maxbitrate", maxBitrate);
        }
        return new JSONObject(serializedStructure);
    }

    /**
     * Mutable holder that a caller such as VideoPlacementConsumer fills. build then validates it
     * and copies its collections into immutable ones.
     */
    public static final class VideoAdRequestBuilder {

        @Nullable
        public Integer width;
        @Nullable
        public Integer height;
        @Nullable
        public Integer skip;
        @Nullable
        public Integer skipMin;
        @Nullable
        public Integer boxingAllowed;
        @Nullable
        public Set<Integer> protocols;
        @Nullable
        public Set<Integer> blockedAttributes;
        @Nullable
        public List<String> mimes;
        @Nullable
        public Integer minDuration;
        @Nullable
        public Integer maxDuration;
        @Nullable
        public Integer linearity;
        @Nullable
        public Integer startDelay;

        /**
         * The range checks run in order, boxingallowed first and then skip. So with boxingAllowed
         * 2 and skip 5, the error names boxingallowed. A null width, height, skipMin, duration,
         * mimes, protocols or blocked-attributes value throws NullPointerException, while
         * linearity and startDelay may stay null.
         */
        static VideoAdRequest build(VideoAdRequestBuilder builder) {
            // The value is unboxed in the range test, so a null value fails here first.
            Objects.requireNonNull(builder.boxingAllowed);
            if (builder.boxingAllowed >= 0 && builder.boxingAllowed <= 1) {
                Objects.requireNonNull(builder.skip);
                if (builder.skip >= 0 && builder.skip <= 1) {
                    // The arguments follow the constructor's parameter order. The three sets made
                    // from null become the playback methods, API frameworks and delivery methods.
                    // The supplied blocked attributes go in their own slot between them.
                    return new VideoAdRequest(Objects.requireNonNull(builder.width),
                            Objects.requireNonNull(builder.height), builder.skip,
                            Objects.requireNonNull(builder.skipMin),
                            Objects.requireNonNull(builder.minDuration),
                            Objects.requireNonNull(builder.maxDuration), builder.boxingAllowed,
                            Lists.toImmutableList(Objects.requireNonNull(builder.mimes)),
                            Sets.toImmutableSet(Objects.requireNonNull(builder.protocols)),
                            Sets.toImmutableSet(null), Sets.toImmutableSet(null),
                            Sets.toImmutableSet(Objects.requireNonNull(builder.blockedAttributes)),
                            Sets.toImmutableSet(null),
                            Lists.toImmutableList(null), builder.linearity, builder.startDelay,
                            null, null, null, null);
                }
                // This is reached only when skip is outside 0..1, after boxingallowed has passed
                // its check.
                throw new IllegalArgumentException(String.format("parameter skip = %s, should be within [%s, %s]",
                        builder.skip, 0, 1));
            }
            // This is reached only when boxingallowed is outside 0..1, in which case skip is never
            // checked.
            throw new IllegalArgumentException(String.format("parameter boxingallowed = %s, should be within [%s, %s]",
                    builder.boxingAllowed, 0, 1));
        }
    }
}
