/*
 * Immutable device model for the request, created through buildWith from a mutable Builder and
 * written out by toJson. Required numbers and strings are run through requireNonNull in buildWith,
 * while ifa, carrier and geo may be null and are then omitted from the JSON. The geo value is
 * nested by calling its own toJson.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.ub.util.Obj2JsonConvertable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import static com.smaato.sdk.core.util.Objects.requireNonNull;

public class Device implements Obj2JsonConvertable{

    public final int w;
    public final int h;
    /**
     * devicetype, connectiontype and lmt are stored as given; their numeric codes are chosen by
     * whoever fills the builder, such as DeviceMapper.
     */
    public final int devicetype;
    public final int connectiontype;
    public final int lmt;
    @NonNull
    public final String os;
    @NonNull
    public final String osv;
    @NonNull
    public final String make;
    @NonNull
    public final String ua;
    @NonNull
    public final String model;
    @NonNull
    public final String language;
    @Nullable
    public final String ifa;
    @Nullable
    public final Geo geo;
    @Nullable
    public final String carrier;

    /**
     * The constructor does no null checks of its own; buildWith is the only caller and applies
     * requireNonNull to the required strings before passing them in.
     */
    private Device(int w,
                   int h,
                   int devicetype,
                   int connectiontype,
                   int lmt,
                   @NonNull String ua,
                   @NonNull String make,
                   @NonNull String language,
                   @NonNull String model,
                   @NonNull String osv,
                   @NonNull String os,
                   @Nullable String carrier,
                   @Nullable Geo geo,
                   @Nullable String ifa) {
        this.w = w;
        this.h = h;
        this.devicetype = devicetype;
        this.ifa = ifa;
        this.osv = osv;
        this.lmt = lmt;
        this.connectiontype = connectiontype;
        this.os = os;
        this.make = make;
        this.ua = ua;
        this.model = model;
        this.language = language;
        this.geo = geo;
        this.carrier = carrier;
    }

    /**
     * The consumer fills a new Builder and the Device is built after it returns; the five Integer
     * builder fields are unboxed into int parameters, so leaving any of them null fails with a
     * NullPointerException at the latest on unboxing.
     */
    @NonNull
    public static Device buildWith(@NonNull Consumer<Device.Builder> builderConsumer) {
        final Builder builder = new Builder();
        builderConsumer.accept(builder);
        return new Device(
                requireNonNull(builder.w),
                requireNonNull(builder.h),
                requireNonNull(builder.devicetype),
                requireNonNull(builder.connectiontype),
                requireNonNull(builder.lmt),
                requireNonNull(builder.ua),
                requireNonNull(builder.make),
                requireNonNull(builder.language),
                requireNonNull(builder.model),
                requireNonNull(builder.osv),
                requireNonNull(builder.os),
                builder.carrier,
                builder.geo,
                builder.ifa
        );
    }

    @Override
    @NonNull
    public JSONObject toJson() {
        // All eleven required fields are always written; key order follows HashMap and is not
        // fixed.
        final Map<String, Object> map = new HashMap<>();

        map.put("w", w);
        map.put("h", h);
        map.put("devicetype", devicetype);
        map.put("connectiontype", connectiontype);
        map.put("lmt", lmt);
        map.put("ua", ua);
        map.put("make", make);
        map.put("language", language);
        map.put("model", model);
        map.put("osv", osv);
        map.put("os", os);

        // Optional values are added only when non-null, so a device without an advertising id has
        // no "ifa" key at all rather than a JSON null.
        if (ifa != null) {
            map.put("ifa", ifa);
        }
        if (carrier != null) {
            map.put("carrier", carrier);
        }
        if (geo != null) {
            // Geo is converted with its own toJson so it appears as a nested object under "geo".
            map.put("geo", geo.toJson());
        }

        return new JSONObject(map);
    }

    /**
     * Public mutable holder filled inside buildWith; the private constructor keeps it from being
     * created anywhere else.
     */
    public static class Builder {
        @Nullable
        public Integer w;
        @Nullable
        public Integer h;
        @Nullable
        public Integer devicetype;
        @Nullable
        public Integer connectiontype;
        @Nullable
        public String osv;
        @Nullable
        public Integer lmt;
        @Nullable
        public String os;
        @Nullable
        public String make;
        @Nullable
        public String ua;
        @Nullable
        public String model;
        @Nullable
        public String language;
        @Nullable
        public String ifa;
        @Nullable
        public Geo geo;
        @Nullable
        public String carrier;

        private Builder() {
        }
    }
}
