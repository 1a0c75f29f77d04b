package com.smaato.sdk.ub.prebid.api.model.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.collections.Lists;
import com.smaato.sdk.core.util.collections.Maps;
import com.smaato.sdk.core.util.collections.Sets;
import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.ub.util.JsonUtils;
import com.smaato.sdk.ub.util.Obj2JsonConvertable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * OpenRTB video object for a prebid request. Instances come only from buildWith, which checks the
 * required fields and value ranges first.
 */
public class Video implements Obj2JsonConvertable {

    /**
     * Width of the video player in device independent pixels (DIPS).
     */
    public final int w;

    /**
     * Height of the video player in device independent pixels (DIPS).
     */
    public final int h;

    /**
     * Indicates if the player will allow the video to be skipped, where 0 = no, 1 = yes
     */
    public final int skip;

    /**
     * Videos of total duration greater than this number of seconds can be skipped.
     * This field is meaningful only if skip = 1
     */
    public final int skipmin;

    /**
     * Indicates whether boxing is allowed, where 0 = no, 1 = yes
     */
    public final int boxingallowed;

    /**
     * Content MIME type(s) supported (e.g., “video/mp4”)
     */
    @NonNull
    public final List<String> mimes;

    /**
     * Array of supported video protocols.
     */
    @NonNull
    public final Set<Integer> protocols;

    /**
     * Blocked creative attributes. If missed, no attributes are blocked.
     */
    @NonNull
    public final Set<Integer> battr;

    /**
     * Allowed playback methods. If missed, any playback methods are acceptable.
     */
    @NonNull
    public final Set<Integer> playbackmethod;

    /**
     * Supported content delivery methods (e.g., streaming, progressive). If missed, any delivery methods are acceptable.
     */
    @NonNull
    public final Set<Integer> delivery;

    /**
     * Supported API frameworks.
     */
    @NonNull
    public final Set<Integer> api;

    /**
     * Array of Banner objects if companion ads are available.
     */
    @NonNull
    public final List<Banner> companionad;

    /**
     * Minimum video ad duration in seconds
     */
    public final int minduration;

    /**
     * Maximum video ad duration in seconds.
     */
    public final int maxduration;

    /**
     * Indicates if the impression must be linear, nonlinear, etc.
     */
    @Nullable
    public final Integer linearity;

    /**
     * Indicates the start delay in seconds for pre-roll, mid-roll, or post-roll ad placements
     */
    @Nullable
    public final Integer startdelay;

    /**
     * If multiple ad impressions are offered in the same bid request, the sequence number will allow for
     * the coordinated delivery of multiple creatives.
     */
    @Nullable
    public final Integer sequence;

    /**
     * Maximum extended video ad duration in seconds.
     */
    @Nullable
    public final Integer maxextended;

    /**
     * Minimum bit rate in Kbps.
     */
    @Nullable
    public final Integer minbitrate;

    /**
     * Maximum bit rate in Kbps.
     */
    @Nullable
    public final Integer maxbitrate;

    /**
     * A placeholder for exchange-specific extensions to OpenRTB.
     */
    @NonNull
    public final Map<String, Object> ext;

    /**
     * Argument order differs from field order: minduration and maxduration come right after
     * skipmin, and api comes before battr. Keep buildWith's call in step when editing.
     */
    private Video(int w, int h, int skip, int skipmin, int minduration, int maxduration, int boxingallowed,
            @NonNull List<String> mimes, @NonNull Set<Integer> protocols, @NonNull Set<Integer> playbackmethod,
            @NonNull Set<Integer> api, @NonNull Set<Integer> battr, @NonNull Set<Integer> delivery,
            @NonNull List<Banner> companionad, @NonNull Map<String, Object> ext, @Nullable Integer linearity,
            @Nullable Integer startdelay, @Nullable Integer sequence, @Nullable Integer maxextended,
            @Nullable Integer minbitrate, @Nullable Integer maxbitrate) {
        this.w = w;
        this.h = h;
        this.skip = skip;
        this.skipmin = skipmin;
        this.boxingallowed = boxingallowed;
        this.mimes = mimes;
        this.protocols = protocols;
        this.battr = battr;
        this.playbackmethod = playbackmethod;
        this.delivery = delivery;
        this.api = api;
        this.companionad = companionad;
        this.ext = ext;
        this.maxduration = maxduration;
        this.linearity = linearity;
        this.startdelay = startdelay;
        this.minduration = minduration;
        this.sequence = sequence;
        this.maxextended = maxextended;
        this.minbitrate = minbitrate;
        this.maxbitrate = maxbitrate;
    }

    /**
     * Runs the consumer on a fresh Builder, then validates. w, h, skip, skipmin, boxingallowed,
     * minduration, maxduration, mimes, protocols, playbackmethod and ext must be set, or the build
     * fails. linearity, startdelay, sequence, maxextended, minbitrate and maxbitrate may stay
     * null.
     */
    @NonNull
    public static Video buildWith(@NonNull Consumer<Builder> builderConsumer) {
        Builder builder = new Builder();
        builderConsumer.accept(builder);

        // Null is checked before the range test because the comparison unboxes the Integer. Only 0
        // or 1 passes; 2 or -1 throws IllegalArgumentException.
        Objects.requireNonNull(builder.boxingallowed);

        if (builder.boxingallowed < 0 || builder.boxingallowed > 1) {
            throw new IllegalArgumentException(
                    String.format("parameter boxingallowed = %s, should be within [%s, %s]",
                            builder.boxingallowed,
                            0, 1)
            );
        }

        // Same rule as boxingallowed: skip must be set and be exactly 0 or 1.
        Objects.requireNonNull(builder.skip);
        if (builder.skip < 0 || builder.skip > 1) {
            throw new IllegalArgumentException(
                    String.format("parameter skip = %s, should be within [%s, %s]",
                            builder.skip,
                            0, 1)
            );
        }

        // ext is required even though it may be empty. Callers use it to carry the rewarded flag.
        Objects.requireNonNull(builder.ext, "Video section should has extension with rewarded param.");

        // Collections go through the Lists, Sets and Maps toImmutable helpers, so the built Video
        // holds those results rather than the builder's own references.
        return new Video(Objects.requireNonNull(builder.w),
                Objects.requireNonNull(builder.h),
                builder.skip,
                Objects.requireNonNull(builder.skipmin),
                Objects.requireNonNull(builder.minduration),
                Objects.requireNonNull(builder.maxduration),
                builder.boxingallowed,
                Lists.toImmutableList(Objects.requireNonNull(builder.mimes)),
                Sets.toImmutableSet(Objects.requireNonNull(builder.protocols)),
                Sets.toImmutableSet(Objects.requireNonNull(builder.playbackmethod)),
                Sets.toImmutableSet(builder.api),
                Sets.toImmutableSet(builder.battr),
                Sets.toImmutableSet(builder.delivery),
                Lists.toImmutableList(builder.companionad),
                Maps.toImmutableMap(builder.ext),
                builder.linearity,
                builder.startdelay,
                builder.sequence,
                builder.maxextended,
                builder.minbitrate,
                builder.maxbitrate);
    }

    /**
     * w, h, skip, skipmin, boxingallowed, mimes, protocols, minduration, maxduration and ext are
     * always written. Nullable fields are written only when set, and sets or lists only when
     * non-empty. JSONObject's Map constructor turns the collections into JSON arrays.
     */
    @NonNull
    @Override
    public JSONObject toJson() {
        final Map<String, Object> jsonMap = new HashMap<>();

        jsonMap.put("w", w);
        jsonMap.put("h", h);
        jsonMap.put("skip", skip);
        jsonMap.put("skipmin", skipmin);
        jsonMap.put("boxingallowed", boxingallowed);
        jsonMap.put("mimes", mimes);
        jsonMap.put("protocols", protocols);
        jsonMap.put("minduration", minduration);
        jsonMap.put("maxduration", maxduration);
        // ext is turned into a nested JSONObject so it is emitted as an object.
        jsonMap.put("ext", new JSONObject(ext));
        if (linearity != null) {
            jsonMap.put("linearity", linearity);
        }
        if (startdelay != null) {
            jsonMap.put("startdelay", startdelay);
        }

        // An empty set is left out instead of sent as []. Per the field docs, a missing battr
        // means nothing is blocked, and a missing playbackmethod or delivery means any is
        // accepted.
        if(!battr.isEmpty()) {
            jsonMap.put("battr", battr);
        }
        if (!playbackmethod.isEmpty()) {
            jsonMap.put("playbackmethod", playbackmethod);
        }
        if (!delivery.isEmpty()) {
            jsonMap.put("delivery", delivery);
        }
        if (!api.isEmpty()) {
            jsonMap.put("api", api);
        }
        // Banner is converted through JsonUtils because companion ads are objects, not plain
        // values.
        if (!companionad.isEmpty()) {
            jsonMap.put("companionad", JsonUtils.toJsonArray(companionad));
        }
        if (sequence != null) {
            jsonMap.put("sequence", sequence);
        }
        if (maxextended != null) {
            jsonMap.put("maxextended", maxextended);
        }
        if (minbitrate != null) {
            jsonMap.put("minbitrate", minbitrate);
        }
        if (maxbitrate != null) {
            jsonMap.put("maxbitrate", maxbitrate);
        }

        return new JSONObject(jsonMap);
    }

    /**
     * Mutable holder filled by the buildWith consumer. Every field may be null here; buildWith
     * decides which are required.
     */
    public static class Builder {

        @Nullable
        public Integer w;

        @Nullable
        public Integer h;

        @Nullable
        public Integer skip;

        @Nullable
        public Integer skipmin;

        @Nullable
        public Integer boxingallowed;

        @Nullable
        public List<String> mimes;

        @Nullable
        public Set<Integer> protocols;

        @Nullable
        public Set<Integer> battr;

        @Nullable
        public Set<Integer> playbackmethod;

        @Nullable
        public Set<Integer> delivery;

        @Nullable
        public Set<Integer> api;

        @Nullable
        public List<Banner> companionad;

        @Nullable
        public Integer minduration;

        @Nullable
        public Integer maxduration;

        @Nullable
        public Integer linearity;

        @Nullable
        public Integer startdelay;

        @Nullable
        public Integer sequence;

        @Nullable
        public Integer maxextended;

        @Nullable
        public Integer minbitrate;

        @Nullable
        public Integer maxbitrate;

        @Nullable
        public Map<String, Object> ext;
    }
}
