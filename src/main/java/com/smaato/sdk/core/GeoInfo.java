/*
 * Immutable pair of a location and its source type that hands the coordinates out as
 * fixed-precision strings rather than doubles; both parts are required, and a null for either is
 * rejected in the constructor.
 */
package com.smaato.sdk.core;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.ad.GeoType;
import com.smaato.sdk.core.util.Objects;

import java.util.Locale;

public final class GeoInfo {

    @NonNull
    private final LatLng latLng;
    @NonNull
    private final GeoType geoType;

    public GeoInfo(@NonNull LatLng latLng, @NonNull GeoType geoType) {
        this.latLng = Objects.requireNonNull(latLng);
        this.geoType = Objects.requireNonNull(geoType);
    }

    @NonNull
    public final String getFormattedLatitude() {
        return formatCoordinate(latLng.getLatitude());
    }

    @NonNull
    public final String getFormattedLongitude() {
        return formatCoordinate(latLng.getLongitude());
    }

    @NonNull
    public final GeoType getGeoType() {
        return geoType;
    }

    /**
     * Rounds to six places, e.g. 52.52000789 becomes "52.520008" and -0.1 becomes "-0.100000".
     */
    @NonNull
    private static String formatCoordinate(double coordinate) {
        // fixed six fraction digits, US locale so the decimal separator is always a dot
        return String.format(Locale.US, "%.6f", coordinate);
    }
}
