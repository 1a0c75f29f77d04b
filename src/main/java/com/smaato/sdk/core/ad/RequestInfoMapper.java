package com.smaato.sdk.core.ad;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.AdContentRating;

import java.util.Locale;

/**
 * Turns request values into the values of the ad server's API.
 */
public final class RequestInfoMapper {

    /**
     * e.g. MAX_AD_CONTENT_RATING_PG gives "pg".
     */
    @NonNull
    public String mapToApiValue(@NonNull AdContentRating adContentRating) {
        return adContentRating.name().substring("MAX_AD_CONTENT_RATING_".length()).toLowerCase(Locale.ROOT);
    }

    /**
     * GPS gives 1, USER_PROVIDED 3.
     */
    @NonNull
    public Integer mapToApiValue(@NonNull GeoType geoType) {
        return GeoTypeMapper.toCode(geoType);
    }
}
