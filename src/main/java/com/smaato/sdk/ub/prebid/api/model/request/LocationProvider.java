package com.smaato.sdk.ub.prebid.api.model.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.LatLng;
import com.smaato.sdk.core.datacollector.DataCollector;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.ub.errorreporter.GeoPoint;

/**
 * Converts the DataCollector's location data into a GeoPoint for bid requests, or returns null
 * when no location is available.
 */
public class LocationProvider {

    @NonNull
    private final DataCollector dataCollector;

    LocationProvider(@NonNull DataCollector dataCollector) {
        this.dataCollector = Objects.requireNonNull(dataCollector);
    }

    @Nullable
    public final GeoPoint getLocation() {
        final LatLng latLng = dataCollector.getLocationData();
        if (latLng == null) {
            return null;
        }
        // Narrowing each double to float keeps about seven significant digits, so near 52 degrees
        // a coordinate survives only in steps of roughly 0.000004 degrees.
        return new GeoPoint((float) latLng.getLatitude(), (float) latLng.getLongitude());
    }
}
