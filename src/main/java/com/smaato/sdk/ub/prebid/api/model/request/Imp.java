/*
 * Models one impression of a bid request and serializes it to OpenRTB-style JSON. The nested
 * Builder is filled field by field, and build refuses an impression that carries neither a banner
 * nor a video before it checks the required values. toJson always writes the id, secure flag,
 * interstitial flag, bid floor, currency and tag id. Banner, video and display manager data are
 * added only when present.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.TextUtils;
import com.smaato.sdk.ub.prebid.api.RequestBuildException;
import com.smaato.sdk.ub.util.JsonProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class Imp implements JsonProvider {

    private int secure;
    private int instl;
    private int bidFloor;
    @NonNull
    private String id;
    @NonNull
    private String bidFloorCurrency;
    @NonNull
    private String tagId;
    @Nullable
    private String displayManager;
    @Nullable
    private String displayManagerVersion;
    @Nullable
    private Banner banner;
    @Nullable
    private Video video;

    /**
     * Private, so the only way to an Imp is Builder.build, which passes null for both display
     * manager values.
     */
    private Imp(
            @NonNull String id,
            int instl,
            int secure,
            int bidFloor,
            @NonNull String bidFloorCurrency,
            @NonNull String tagId,
            @Nullable Banner banner,
            @Nullable Video video,
            @Nullable String displayManager,
            @Nullable String displayManagerVersion) {
        this.id = id;
        this.video = video;
        this.banner = banner;
        this.tagId = tagId;
        this.instl = instl;
        this.bidFloor = bidFloor;
        this.bidFloorCurrency = bidFloorCurrency;
        this.secure = secure;
        this.displayManager = displayManager;
        this.displayManagerVersion = displayManagerVersion;
    }

    @Override
    @NonNull
    public final JSONObject toJson() {
        final Map<String, Object> jsonObject = new HashMap<>();
        jsonObject.put("id", id);
        jsonObject.put("secure", secure);
        jsonObject.put("instl", instl);
        // bidFloor is an int, so the floor is serialized as a whole number, for example 0 rather
        // than 0.0.
        jsonObject.put("bidfloor", bidFloor);
        jsonObject.put("bidfloorcur", bidFloorCurrency);
        jsonObject.put("tagid", tagId);
        // banner and video are each nested through their own toJson, and one impression may carry
        // both.
        if (banner != null) {
            jsonObject.put("banner", banner.toJson());
        }
        if (video != null) {
            jsonObject.put("video", video.toJson());
        }
        // The display manager keys are written only when TextUtils.isEmpty rejects the value;
        // Builder.build never supplies one, so built instances omit both keys.
        if (!TextUtils.isEmpty(displayManager)) {
            jsonObject.put("displaymanager", displayManager);
        }
        if (!TextUtils.isEmpty(displayManagerVersion)) {
            jsonObject.put("displaymanagerver", displayManagerVersion);
        }
        return new JSONObject(jsonObject);
    }

    /**
     * Mutable builder with public nullable fields; ImpConfig.fillImpBuilder in this package sets
     * all of them before build is called.
     */
    public static final class Builder {
        @Nullable
        public String id;
        @Nullable
        public Integer secure;
        @Nullable
        public Integer bidFloor;
        @Nullable
        public Integer instl;
        @Nullable
        public String bidFloorCurrency;
        @Nullable
        public String tagId;
        @Nullable
        public Banner banner;
        @Nullable
        public Video video;

        Builder() {
        }

        /**
         * The banner-or-video rule runs first, so an impression missing both fails with
         * RequestBuildException even when required scalar fields are also unset.
         */
        Imp build() {
            // an impression needs at least a banner or a video
            if (banner == null && video == null) {
                throw new RequestBuildException("Unable to Build Imp Object (OpenRTB 2.3 Section 3.2.2). Banner and Video parameters are missed");
            }
            return new Imp(
                    Objects.requireNonNull(id),
                    Objects.requireNonNull(instl),
                    Objects.requireNonNull(secure),
                    Objects.requireNonNull(bidFloor),
                    Objects.requireNonNull(bidFloorCurrency),
                    Objects.requireNonNull(tagId),
                    banner,
                    video,
                    null,
                    null
            );
        }
    }
}
