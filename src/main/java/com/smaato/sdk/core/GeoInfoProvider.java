/*
 * Chooses the location to report for a user and tags it with the matching GeoType. It returns
 * nothing unless GDPR data allows the GPS parameter; otherwise it prefers the location from the
 * data collector and falls back to the one set on UserInfo.
 */
package com.smaato.sdk.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.ad.GeoType;
import com.smaato.sdk.core.ad.UserInfo;
import com.smaato.sdk.core.datacollector.DataCollector;
import com.smaato.sdk.core.gdpr.PiiParam;
import com.smaato.sdk.core.gdpr.SomaGdprData;
import com.smaato.sdk.core.util.Objects;

public final class GeoInfoProvider {

    @NonNull
    private final DataCollector dataCollector;

    @NonNull
    private final SomaGdprData gdprData;

    public GeoInfoProvider(@NonNull DataCollector dataCollector, @NonNull SomaGdprData gdprData) {
        this.dataCollector = Objects.requireNonNull(dataCollector);
        this.gdprData = Objects.requireNonNull(gdprData);
    }

    @Nullable
    public final GeoInfo get(@NonNull UserInfo userInfo) {
        // The consent check comes first, so it also withholds a location the user supplied
        // themselves.
        if (!gdprData.isUsageAllowedFor(PiiParam.GPS)) {
            return null;
        }

        final LatLng collectedLatLng = dataCollector.getLocationData();
        if (collectedLatLng != null) {
            return new GeoInfo(collectedLatLng, GeoType.GPS);
        }

        final LatLng userInfoLatLng = userInfo.getLatLng();
        if (userInfoLatLng != null) {
            return new GeoInfo(userInfoLatLng, GeoType.USER_PROVIDED);
        }

        // Reached when neither the data collector nor UserInfo has a location.
        return null;
    }
}
