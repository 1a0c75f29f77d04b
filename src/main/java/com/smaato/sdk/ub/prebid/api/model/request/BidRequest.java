/*
 * Holds the fields of an outgoing bid request and turns them into a JSONObject under short keys
 * such as "id", "imp", "tmax" and "regs". toJson always writes the scalar fields, app, device,
 * impressions, regulations and ext, since nested parts serialize themselves through their own
 * toJson. It writes the four string lists only when they are non-empty, and the user only when it
 * is non-null. The nested Builder only carries nullable public fields that are set directly.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.ub.JsonUtils;
import com.smaato.sdk.ub.ad.PublisherBundleInfo;
import com.smaato.sdk.ub.prebid.api.model.response.Regulations;
import com.smaato.sdk.ub.util.JsonProvider;
import com.smaato.sdk.ub.util.UserData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class BidRequest implements JsonProvider
{
    @NonNull
    private Map<String, Object> extensions;
    @NonNull
    private List<String> blockedCategories;
    @NonNull
    private List<String> blockedAdvertisers;
    @NonNull
    private List<String> currencies;
    /**
     * Written under the key "at".
     */
    private int auctionType;
    @NonNull
    public final String requestId;
    @NonNull
    private PublisherBundleInfo app;
    @NonNull
    private List<Imp> impressions;
    @NonNull
    private DeviceInfo device;
    @NonNull
    private List<String> whiteSeats;
    /**
     * Written under the key "test".
     */
    private int testFlag;
    /**
     * A long, written under the key "tmax".
     */
    private long maxTimeout;
    @NonNull
    private Regulations regulations;
    /**
     * Written under the key "allimps".
     */
    private int allImps;
    @Nullable
    private UserData user;
    
    /**
     * Stores each reference as given, with no null check. The lists must still be non-null,
     * because toJson calls isEmpty on all four and would throw on a null.
     */
    private BidRequest(@NonNull final String requestId, final int test, final long tmax, final int at, final int allimps, @NonNull final PublisherBundleInfo app, @NonNull final DeviceInfo device, @NonNull final List<Imp> imp, @NonNull final List<String> wseat, @NonNull final List<String> cur, @NonNull final List<String> bcat, @NonNull final List<String> badv, @NonNull final Map<String, Object> ext, @NonNull final Regulations regs, @Nullable final UserData user) {
        this.testFlag = test;
        this.auctionType = at;
        this.allImps = allimps;
        this.requestId = requestId;
        this.whiteSeats = wseat;
        this.device = device;
        this.app = app;
        this.maxTimeout = tmax;
        this.impressions = imp;
        this.currencies = cur;
        this.blockedCategories = bcat;
        this.blockedAdvertisers = badv;
        this.extensions = ext;
        this.regulations = regs;
        this.user = user;
    }
    
    @NonNull
    @Override
    public final JSONObject toJson() {
        // A HashMap, so the key order in the produced JSON does not follow the order of the put
        // calls.
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", this.requestId);
        map.put("test", this.testFlag);
        map.put("at", this.auctionType);
        map.put("tmax", this.maxTimeout);
        map.put("app", this.app.toJson());
        // Each impression is serialized through JsonUtils.toJsonArray into the "imp" array.
        map.put("imp", JsonUtils.toJsonArray(this.impressions));
        map.put("device", this.device.toJson());
        map.put("allimps", this.allImps);
        map.put("regs", this.regulations.toJson());
        // Always written, so an empty extensions map still produces "ext": {}.
        map.put("ext", new JSONObject(this.extensions));
        // An empty list leaves its key out entirely. For example, no currencies means the output
        // has no "cur" key at all, rather than an empty array.
        if (!this.whiteSeats.isEmpty()) {
            map.put("wseat", this.whiteSeats);
        }
        if (!this.currencies.isEmpty()) {
            map.put("cur", this.currencies);
        }
        if (!this.blockedCategories.isEmpty()) {
            map.put("bcat", this.blockedCategories);
        }
        if (!this.blockedAdvertisers.isEmpty()) {
            map.put("badv", this.blockedAdvertisers);
        }
        // A null user leaves the "user" key out rather than writing a JSON null.
        if (this.user != null) {
            map.put("user", this.user.toJson());
        }
        return new JSONObject(map);
    }

    // Package-private entry point; the trailing marker only sets it apart from the private constructor.
    BidRequest(final String requestId, final int test, final long tmax, final int at, final int allimps, final PublisherBundleInfo app, final DeviceInfo device, final List<Imp> imp, final List<String> wseat, final List<String> cur, final List<String> bcat, final List<String> badv, final Map<String, Object> ext, final Regulations regs, final UserData user, final byte marker) {
        // Forwards every argument unchanged; the marker byte is ignored.
        this(requestId, test, tmax, at, allimps, app, device, imp, wseat, cur, bcat, badv, ext, regs, user);
    }
    
    /**
     * Uses boxed Long and Integer, so a field that was never set stays null and can be told apart
     * from an explicit zero.
     */
    public static final class Builder
    {
        @Nullable
        public List<String> blockedAdvertisers;
        @Nullable
        public Long maxTimeout;
        @Nullable
        public Map<String, Object> extensions;
        @Nullable
        public Regulations regulations;
        @Nullable
        public Integer allImps;
        @Nullable
        public Integer testFlag;
        @Nullable
        public PublisherBundleInfo app;
        @Nullable
        public UserData user;
        @Nullable
        public String requestId;
        @Nullable
        public List<Imp> impressions;
        @Nullable
        public DeviceInfo device;
        @Nullable
        public Integer auctionType;

        private Builder() {
        }

        /**
         * Forwards to the private constructor; the marker byte is ignored.
         */
        Builder(final byte marker) {
            this();
        }
    }
}
