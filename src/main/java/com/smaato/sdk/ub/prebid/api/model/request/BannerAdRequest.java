/*
 * Holds the request fields for one banner impression and writes them to a JSON object under short
 * keys. Instances come only from the nested builder's static build method. That method checks the
 * required id, size and MIME list, copies them into immutable collections, and leaves every
 * optional size bound, the position and the top-frame value null. toJson then always writes the
 * fixed keys and adds each optional key only when it has a value.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.collections.Lists;
import com.smaato.sdk.core.util.collections.Sets;
import com.smaato.sdk.ub.util.JsonProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class BannerAdRequest implements JsonProvider {

    @NonNull
    private String bannerId;
    private int width;
    private int height;
    @NonNull
    private Set<Integer> blockedTypes;
    @NonNull
    private Set<Integer> blockedAttributes;
    @NonNull
    private List<String> mimes;
    @NonNull
    private Set<Integer> expandDirections;
    @NonNull
    private Set<Integer> api;
    @Nullable
    private Integer maxWidth;
    @Nullable
    private Integer minWidth;
    @Nullable
    private Integer maxHeight;
    @Nullable
    private Integer minHeight;
    @Nullable
    private Integer position;
    @Nullable
    private Integer topFrame;

    /**
     * The constructor is private, so build below is its only caller. It null-checks the id and the
     * collection arguments, while the optional integers may be null.
     */
    private BannerAdRequest(@NonNull String bannerId, int width, int height, @NonNull Set<Integer> api, @NonNull List<String> mimes, @NonNull Set<Integer> blockedTypes, @NonNull Set<Integer> blockedAttributes, @NonNull Set<Integer> expandDirections, @Nullable Integer minWidth, @Nullable Integer maxWidth, @Nullable Integer minHeight, @Nullable Integer maxHeight, @Nullable Integer position, @Nullable Integer topFrame) {
        this.bannerId = Objects.requireNonNull(bannerId);
        this.width = width;
        this.height = height;
        this.api = Objects.requireNonNull(api);
        this.blockedTypes = Objects.requireNonNull(blockedTypes);
        this.blockedAttributes = Objects.requireNonNull(blockedAttributes);
        this.mimes = Objects.requireNonNull(mimes);
        this.expandDirections = Objects.requireNonNull(expandDirections);
        this.maxWidth = maxWidth;
        this.minWidth = minWidth;
        this.maxHeight = maxHeight;
        this.minHeight = minHeight;
        this.position = position;
        this.topFrame = topFrame;
    }

    @Override
    @NonNull
    public final JSONObject toJson() {
        Map<String, Object> serializedStructure = new HashMap<>();
        serializedStructure.put("w", width);
        serializedStructure.put("h", height);
        serializedStructure.put("id", bannerId);
        // The blocked-type, blocked-attribute, MIME and expand-direction collections are written
        // even when they are empty, unlike api below.
        serializedStructure.put("btype", blockedTypes);
        serializedStructure.put("battr", blockedAttributes);
        serializedStructure.put("mimes", mimes);
        serializedStructure.put("expdir", expandDirections);
        // When the api set is empty the key is left out, rather than sent as an empty list.
        if (!api.isEmpty()) {
            serializedStructure.put("api", api);
        }
        // These bound, position and top-frame keys appear only when set. The builder in this class
        // always leaves them null, so they never appear for the requests it builds.
        if (minWidth != null) {
            serializedStructure.put("wmin", minWidth);
        }
        if (maxWidth != null) {
            serializedStructure.put("wmax", maxWidth);
        }
        if (minHeight != null) {
            serializedStructure.put("hmin", minHeight);
        }
        if (maxHeight != null) {
            serializedStructure.put("hmax", maxHeight);
        }
        if (position != null) {
            serializedStructure.put("pos", position);
        }
        if (topFrame != null) {
            serializedStructure.put("topframe", topFrame);
        }
        return new JSONObject(serializedStructure);
    }

    /**
     * Mutable holder whose public fields are filled in before build is called. Its constructor is
     * private, so instances can only be made inside BannerAdRequest.
     */
    public static final class BannerAdRequestBuilder {

        @Nullable
        public String bannerId;
        @Nullable
        public Integer width;
        @Nullable
        public Integer height;
        @Nullable
        public Set<Integer> api;
        @Nullable
        public List<String> mimes;

        private BannerAdRequestBuilder() {
        }

        /**
         * Throws NullPointerException if the id, width, height or mimes was left null. api is
         * passed to Sets.toImmutableSet as it is, and may be null. Blocked types, blocked
         * attributes and expand directions are made from null, and all six optional integers are
         * null.
         */
        static BannerAdRequest build(BannerAdRequestBuilder builder) {
            return new BannerAdRequest(Objects.requireNonNull(builder.bannerId), Objects.requireNonNull(builder.width),
                    Objects.requireNonNull(builder.height), Sets.toImmutableSet(builder.api),
                    Lists.toImmutableList(Objects.requireNonNull(builder.mimes)), Sets.toImmutableSet(null),
                    Sets.toImmutableSet(null), Sets.toImmutableSet(null), null, null, null, null, null, null);
        }
    }
}
