/*
 * Holds a latitude, longitude and location type and turns them into a JSON object. The coordinates
 * are kept as strings and are only parsed into numbers when toJson runs.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.ub.util.Obj2JsonConvertable;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The OpenRTB geo object: {"lat": ..., "lon": ..., "type": <1 GPS, 3 user provided>}.
 */
public final class Geo implements Obj2JsonConvertable {

    @NonNull
    private final String lat;
    @NonNull
    private final String lon;
    @NonNull
    private final Integer type;

    Geo(@NonNull String lat, @NonNull String lon, @NonNull Integer type) {
        this.lat = Objects.requireNonNull(lat);
        this.lon = Objects.requireNonNull(lon);
        this.type = Objects.requireNonNull(type);
    }

    @NonNull
    @Override
    public JSONObject toJson() {
        final Map<String, Object> map = new HashMap<>();
        // Double.valueOf throws NumberFormatException for a non-numeric coordinate, so a bad value
        // fails here at serialization, not in the constructor.
        map.put("lat", Double.valueOf(lat));
        map.put("lon", Double.valueOf(lon));
        map.put("type", type);
        return new JSONObject(map);
    }
}
