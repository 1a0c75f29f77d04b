/*
 * Turns the provider's location for a user into the request's Geo object: formatted latitude and
 * longitude plus the geo type converted through the request info mapper.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.GeoInfo;
import com.smaato.sdk.core.ad.RequestInfoMapper;
import com.smaato.sdk.core.ad.RequestInfoProvider;
import com.smaato.sdk.core.ad.UserInfo;

import static com.smaato.sdk.core.util.Objects.requireNonNull;

public class GeoMapper {

    @NonNull
    private final RequestInfoProvider requestInfoProvider;
    @NonNull
    private final RequestInfoMapper requestInfoMapper;

    GeoMapper(@NonNull RequestInfoProvider requestInfoProvider, @NonNull RequestInfoMapper requestInfoMapper) {
        this.requestInfoProvider = requireNonNull(requestInfoProvider);
        this.requestInfoMapper = requireNonNull(requestInfoMapper);
    }

    @Nullable
    public Geo map(@NonNull UserInfo userInfo) {
        final GeoInfo geoInfo = requestInfoProvider.getGeoInfo(userInfo);
        // No location from the provider means no Geo, and Device then omits the "geo" key.
        if (geoInfo == null) {
            return null;
        }
        // The geo type is not copied as is; mapToApiValue converts it into the value placed in the
        // request.
        return new Geo(geoInfo.getFormattedLatitude(), geoInfo.getFormattedLongitude(),
                requestInfoMapper.mapToApiValue(geoInfo.getGeoType()));
    }
}
