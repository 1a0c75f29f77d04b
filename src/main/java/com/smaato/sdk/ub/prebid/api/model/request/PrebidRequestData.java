/*
 * Immutable bid request body plus its JSON form. Instances exist only through buildWith: it hands
 * a new Builder to a caller's consumer, then build validates the filled fields and freezes the
 * collections. toJson assembles the top-level object and calls toJson on App, Device, Regs and
 * User and on each Imp through JsonUtils.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.collections.Lists;
import com.smaato.sdk.core.util.collections.Maps;
import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.ub.util.JsonUtils;
import com.smaato.sdk.ub.util.Obj2JsonConvertable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PrebidRequestData implements Obj2JsonConvertable {
    @NonNull
    public final String id;
    /**
     * Always 0 or 1; build rejects any other value.
     */
    public final int test;
    public final long tmax;
    @NonNull
    public final App app;
    @NonNull
    public final Device device;
    @NonNull
    public final List<Imp> imp;
    /**
     * The wseat, cur, bcat and badv lists may be empty, and toJson leaves out any list that is
     * empty.
     */
    @NonNull
    public final List<String> wseat;
    @NonNull
    public final List<String> cur;
    @NonNull
    public final List<String> bcat;
    @NonNull
    public final List<String> badv;
    @NonNull
    public final Map<String, Object> ext;
    @NonNull
    public final Regs regs;
    public final int at;
    public final int allimps;
    /**
     * The only optional member; toJson omits the user key when it is null.
     */
    @Nullable
    public final User user;

    private PrebidRequestData(@NonNull String id,
                              int test,
                              long tmax,
                              int at,
                              int allimps,
                              @NonNull App app,
                              @NonNull Device device,
                              @NonNull List<Imp> imp,
                              @NonNull List<String> wseat,
                              @NonNull List<String> cur,
                              @NonNull List<String> bcat,
                              @NonNull List<String> badv,
                              @NonNull Map<String, Object> ext,
                              @NonNull Regs regs,
                              @Nullable User user) {
        this.test = test;
        this.at = at;
        this.allimps = allimps;
        this.id = id;
        this.wseat = wseat;
        this.device = device;
        this.app = app;
        this.tmax = tmax;
        this.imp = imp;
        this.cur = cur;
        this.bcat = bcat;
        this.badv = badv;
        this.ext = ext;
        this.regs = regs;
        this.user = user;
    }

    @NonNull
    public static PrebidRequestData buildWith(@NonNull Consumer<Builder> builderConsumer) {
        Builder builder = new Builder();
        builderConsumer.accept(builder);
        return builder.build();
    }

    @NonNull
    @Override
    public JSONObject toJson() {
        // Backed by a HashMap, so the key order in the resulting JSON is unspecified.
        final Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("test", test);
        map.put("at", at);
        map.put("tmax", tmax);
        map.put("app", app.toJson());
        map.put("imp", JsonUtils.toJsonArray(imp));
        map.put("device", device.toJson());
        map.put("allimps", allimps);
        map.put("regs", regs.toJson());
        // ext is always emitted, as an empty object when the map has no entries.
        map.put("ext", new JSONObject(ext));

        // Empty lists are skipped rather than written as empty arrays.
        if (!wseat.isEmpty()) {
            map.put("wseat", wseat);
        }
        if (!cur.isEmpty()) {
            map.put("cur", cur);
        }
        if (!bcat.isEmpty()) {
            map.put("bcat", bcat);
        }
        if (!badv.isEmpty()) {
            map.put("badv", badv);
        }
        // User gets no empty placeholder, unlike ext.
        if (user != null) {
            map.put("user", user.toJson());
        }

        return new JSONObject(map);
    }

    /**
     * Mutable bag of public fields with a private constructor, so it can only be reached through
     * buildWith. Fields left null are caught in build.
     */
    public static class Builder {
        @Nullable
        public String id;
        @Nullable
        public Integer test;
        @Nullable
        public Long tmax;
        @Nullable
        public App app;
        @Nullable
        public Device device;
        @Nullable
        public List<Imp> imp;
        @Nullable
        public List<String> wseat;
        @Nullable
        public List<String> cur;
        @Nullable
        public List<String> bcat;
        @Nullable
        public List<String> badv;
        @Nullable
        public Map<String, Object> ext;
        @Nullable
        public Regs regs;
        @Nullable
        public Integer at;
        @Nullable
        public Integer allimps;
        @Nullable
        public User user;

        private Builder() {
        }

        @NonNull
        public PrebidRequestData build() {
            // test is checked before the others, so a missing test fails here first. test = 2
            // throws IllegalArgumentException, while 0 and 1 pass.
            final Integer test = Objects.requireNonNull(this.test);
            if (test < 0 || test > 1) {
                throw new IllegalArgumentException(String.format("parameter test = %s, should be within [%s, %s]", test, 0, 1));
            }

            // Every required field is null-checked, with tmax, at and allimps unboxed from their
            // wrappers. imp and ext are copied into immutable collections, so later changes to the
            // builder's list or map do not reach the built object.
            return new PrebidRequestData(
                    Objects.requireNonNull(id),
                    test,
                    Objects.requireNonNull(tmax),
                    Objects.requireNonNull(at),
                    Objects.requireNonNull(allimps),
                    Objects.requireNonNull(app),
                    Objects.requireNonNull(device),
                    Lists.toImmutableList(Objects.requireNonNull(imp)),
                    Lists.toImmutableList(wseat),
                    Lists.toImmutableList(cur),
                    Lists.toImmutableList(bcat),
                    Lists.toImmutableList(badv),
                    Maps.toImmutableMap(Objects.requireNonNull(ext)),
                    Objects.requireNonNull(regs),
                    user
            );
        }
    }
}
