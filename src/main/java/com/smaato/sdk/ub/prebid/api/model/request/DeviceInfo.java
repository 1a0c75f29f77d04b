/*
 * Immutable snapshot of device properties that serializes into an OpenRTB-style device JSON
 * object. Values arrive through the nested Builder, whose build step requires every number and
 * string field except geo. toJson then maps each field to its short wire key. Optional values are
 * written only when present, so absent data produces no key rather than a JSON null.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.ub.errorreporter.GeoPoint;
import com.smaato.sdk.ub.util.JsonProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class DeviceInfo implements JsonProvider {

    private int width;
    private int height;
    private int deviceType;
    private int connectionType;
    private int limitAdTracking;
    @Nullable
    private String ifa;
    @NonNull
    private String osVersion;
    @NonNull
    private String os;
    @NonNull
    private String make;
    @NonNull
    private String userAgent;
    @NonNull
    private String model;
    @NonNull
    private String language;
    @Nullable
    private String carrier;
    @Nullable
    private GeoPoint geo;

    /**
     * Private, so instances come only from Builder.build, which must pass arguments in exactly
     * this order.
     */
    private DeviceInfo(
            int width,
            int height,
            int deviceType,
            int connectionType,
            int limitAdTracking,
            @NonNull String userAgent,
            @NonNull String make,
            @NonNull String language,
            @NonNull String model,
            @NonNull String osVersion,
            @NonNull String os,
            @Nullable String carrier,
            @Nullable GeoPoint geo,
            @Nullable String ifa) {
        this.width = width;
        this.height = height;
        this.deviceType = deviceType;
        this.ifa = ifa;
        this.osVersion = osVersion;
        this.limitAdTracking = limitAdTracking;
        this.connectionType = connectionType;
        this.os = os;
        this.make = make;
        this.userAgent = userAgent;
        this.model = model;
        this.language = language;
        this.geo = geo;
        this.carrier = carrier;
    }

    @Override
    @NonNull
    public final JSONObject toJson() {
        // Values are collected in a HashMap and wrapped once at the end; HashMap iteration order
        // is unspecified, so the serialized key order should not be relied on.
        final Map<String, Object> jsonObject = new HashMap<>();
        jsonObject.put("w", width);
        jsonObject.put("h", height);
        jsonObject.put("devicetype", deviceType);
        jsonObject.put("connectiontype", connectionType);
        jsonObject.put("lmt", limitAdTracking);
        jsonObject.put("ua", userAgent);
        jsonObject.put("make", make);
        jsonObject.put("language", language);
        jsonObject.put("model", model);
        jsonObject.put("osv", osVersion);
        jsonObject.put("os", os);
        // ifa, carrier and geo are the only optional entries, and each key is skipped when its
        // value is null.
        if (ifa != null) {
            jsonObject.put("ifa", ifa);
        }
        if (carrier != null) {
            jsonObject.put("carrier", carrier);
        }
        if (geo != null) {
            // geo is nested as its own JSON object built by GeoPoint.toJson.
            jsonObject.put("geo", geo.toJson());
        }
        return new JSONObject(jsonObject);
    }

    /**
     * Mutable builder with public boxed fields so a caller can fill them one at a time, with null
     * meaning not yet set; its constructor and build are package-private, so only this package can
     * create instances.
     */
    public static final class Builder {
        @Nullable
        public Integer width;
        @Nullable
        public Integer height;
        @Nullable
        public Integer deviceType;
        @Nullable
        public String osVersion;
        @Nullable
        public Integer limitAdTracking;
        @Nullable
        public Integer connectionType;
        @Nullable
        public String os;
        @Nullable
        public String make;
        @Nullable
        public String userAgent;
        @Nullable
        public String model;
        @Nullable
        public String language;
        @Nullable
        public GeoPoint geo;

        Builder() {
        }

        /**
         * Every boxed number and string except geo goes through Objects.requireNonNull and is then
         * unboxed, so a null field fails the build here; carrier and ifa are passed as null, so
         * instances from this path never emit those keys.
         */
        DeviceInfo build() {
            return new DeviceInfo(
                    Objects.requireNonNull(width),
                    Objects.requireNonNull(height),
                    Objects.requireNonNull(deviceType),
                    Objects.requireNonNull(connectionType),
                    Objects.requireNonNull(limitAdTracking),
                    Objects.requireNonNull(userAgent),
                    Objects.requireNonNull(make),
                    Objects.requireNonNull(language),
                    Objects.requireNonNull(model),
                    Objects.requireNonNull(osVersion),
                    Objects.requireNonNull(os),
                    null,
                    geo,
                    null
            );
        }
    }
}
