/*
 * Immutable banner impression model for the request. Callers fill a Builder through buildWith,
 * which runs the builder's values through requireNonNull and toImmutableSet or toImmutableList
 * before the private constructor stores them, and toJson turns the result into a JSONObject.
 * Optional numeric fields are nullable Integers so that toJson can leave them out entirely instead
 * of writing them.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.ub.util.Obj2JsonConvertable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import static com.smaato.sdk.core.util.Objects.requireNonNull;
import static com.smaato.sdk.core.util.collections.Lists.toImmutableList;
import static com.smaato.sdk.core.util.collections.Sets.toImmutableSet;

public class Banner implements Obj2JsonConvertable{

    public final int w;
    public final int h;
    @NonNull
    public final String id;
    @NonNull
    public final Set<Integer> api;
    @NonNull
    public final Set<Integer> btype;
    @NonNull
    public final Set<Integer> battr;
    @NonNull
    public final List<String> mimes;
    @NonNull
    public final Set<Integer> expdir;
    /**
     * The min/max bounds, pos and topframe stay null unless a caller sets them on the builder;
     * null here means the key is left out of the JSON.
     */
    @Nullable
    public final Integer wmax;
    @Nullable
    public final Integer wmin;
    @Nullable
    public final Integer hmax;
    @Nullable
    public final Integer hmin;
    @Nullable
    public final Integer pos;
    @Nullable
    public final Integer topframe;

    private Banner(@NonNull String id,
                   int w,
                   int h,
                   @NonNull Set<Integer> api,
                   @NonNull List<String> mimes,
                   @NonNull Set<Integer> btype,
                   @NonNull Set<Integer> battr,
                   @NonNull Set<Integer> expdir,
                   @Nullable Integer wmin,
                   @Nullable Integer wmax,
                   @Nullable Integer hmin,
                   @Nullable Integer hmax,
                   @Nullable Integer pos,
                   @Nullable Integer topframe) {
        this.id = requireNonNull(id);
        this.w = w;
        this.h = h;
        this.wmax = wmax;
        this.wmin = wmin;
        this.hmax = hmax;
        this.hmin = hmin;
        this.topframe = topframe;
        this.pos = pos;
        this.api = requireNonNull(api);
        this.btype = requireNonNull(btype);
        this.battr = requireNonNull(battr);
        this.mimes = requireNonNull(mimes);
        this.expdir = requireNonNull(expdir);
    }

    /**
     * The consumer fills a fresh Builder and the Banner is built only after it returns, so every
     * field it needs must be set inside the consumer. builder.w and builder.h are Integers unboxed
     * to int parameters, so leaving either unset fails with a NullPointerException at the latest
     * on unboxing.
     */
    @NonNull
    public static Banner buildWith(@NonNull Consumer<Banner.Builder> builderConsumer) {
        final Builder builder = new Banner.Builder();
        builderConsumer.accept(builder);
        // Set-valued fields pass through toImmutableSet and mimes through toImmutableList, so
        // later changes to the builder's collections do not reach the Banner.
        return new Banner(
                requireNonNull(builder.id),
                requireNonNull(builder.w),
                requireNonNull(builder.h),
                toImmutableSet(builder.api),
                toImmutableList(requireNonNull(builder.mimes)),
                toImmutableSet(builder.btype),
                toImmutableSet(builder.battr),
                toImmutableSet(builder.expdir),
                builder.wmin,
                builder.wmax,
                builder.hmin,
                builder.hmax,
                builder.pos,
                builder.topframe
        );
    }

    @Override
    @NonNull
    public JSONObject toJson() {
        // A HashMap gives no fixed key order, so the JSON key order is not predictable. w, h, id,
        // btype, battr, mimes and expdir are always written.
        Map<String, Object> map = new HashMap<>();

        map.put("w", w);
        map.put("h", h);
        map.put("id", id);
        map.put("btype", btype);
        map.put("battr", battr);
        map.put("mimes", mimes);
        map.put("expdir", expdir);

        // An empty api set is left out rather than written as an empty collection; for example,
        // api {6, 7} is written while an empty set adds no "api" key.
        if (!api.isEmpty()) {
            map.put("api", api);
        }
        // Each nullable bound is added only when set, so a banner with only wmin = 300 gets a
        // "wmin" key and no "wmax", "hmin" or "hmax".
        if (wmin != null) {
            map.put("wmin", wmin);
        }
        if (wmax != null) {
            map.put("wmax", wmax);
        }
        if (hmin != null) {
            map.put("hmin", hmin);
        }
        if (hmax != null) {
            map.put("hmax", hmax);
        }
        if (pos != null) {
            map.put("pos", pos);
        }
        if (topframe != null) {
            map.put("topframe", topframe);
        }

        return new JSONObject(map);
    }

    /**
     * Mutable, publicly writable holder used only inside buildWith; its private constructor means
     * instances come only from Banner.buildWith.
     */
    public static class Builder {
        @Nullable
        public String id;
        @Nullable
        public Integer w;
        @Nullable
        public Integer h;
        @Nullable
        public Set<Integer> api;
        @Nullable
        public Set<Integer> btype;
        @Nullable
        public Set<Integer> battr;
        @Nullable
        public List<String> mimes;
        @Nullable
        public Set<Integer> expdir;
        @Nullable
        public Integer wmax;
        @Nullable
        public Integer wmin;
        @Nullable
        public Integer hmax;
        @Nullable
        public Integer hmin;
        @Nullable
        public Integer pos;
        @Nullable
        public Integer topframe;

        private Builder() {
        }
    }
}
