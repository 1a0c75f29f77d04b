/*
 * Holds a latitude/longitude pair that is range-checked on construction and turns it into JSON. It
 * also has static helpers that build the error-reporter DI registry and fetch the event reporter.
 * The constructor passed to that lookup must include the registry from createRegistry.
 */
package com.smaato.sdk.ub.errorreporter;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.ub.util.JsonProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GeoPoint implements JsonProvider {

    @FloatRange(from = -90.0f, to = 90.0f)
    private float latitude;
    @FloatRange(from = -180.0f, to = 180.0f)
    private float longitude;

    public GeoPoint(float lat, float lon) {
        // Both bounds are inclusive, so 90 or -180 is accepted. A value like 90.5 throws before
        // any field is assigned.
        if(lat < -90 || lat > 90) {
            throw new IllegalArgumentException(
                    String.format("lat = %s, but should be within [%s, %s]", lat, -90f, 90f));
        }
        if(lon < -180 || lon > 180) {
            throw new IllegalArgumentException(
                    String.format("lon = %s, but should be within [%s, %s]", lon, -180f, 180f));
        }

        this.latitude = lat;
        this.longitude = lon;
    }

    @NonNull
    public static DiRegistry createRegistry() {
        return DiRegistry.of(ErrorReporterModule.getInstance());
    }

    @NonNull
    public static ErrorReporter getEventErrorReporter(@NonNull DiConstructor constructor) {
        // Uses the name registered by ErrorReporterModule, so the lookup only resolves if that
        // module's registry is part of the constructor.
        return constructor.get("eventErrorReporter", ErrorReporter.class);
    }

    @Override
    @NonNull
    public JSONObject toJson() {
        // Floats are boxed as map values, so the point (52.5, 13.4) produces lat 52.5 and lon 13.4
        // in the resulting object.
        final Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("lat", latitude);
        jsonParams.put("lon", longitude);
        return new JSONObject(jsonParams);
    }
}
