/*
 * Collects device facts from the Android build constants, the system display metrics, the data
 * collector and the request info provider, and packs them into a Device through Device.buildWith.
 * The device type and user agent are fixed when the mapper is constructed; everything else is read
 * again on each map call.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import android.os.Build;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.ad.RequestInfoProvider;
import com.smaato.sdk.core.ad.UserInfo;
import com.smaato.sdk.core.datacollector.DataCollector;
import com.smaato.sdk.core.datacollector.SystemInfo;
import com.smaato.sdk.core.network.NetworkConnectionType;

import static android.content.res.Resources.getSystem;
import static com.smaato.sdk.core.util.Objects.requireNonNull;
import static com.smaato.sdk.ub.util.OpenRTBUtils.getConnectionType;

class DeviceMapper {

    @NonNull
    private final DataCollector dataCollector;
    @NonNull
    private final String userAgent;
    @NonNull
    private final RequestInfoProvider requestInfoProvider;
    @NonNull
    private final GeoMapper geoMapper;
    /**
     * Numeric device type given by the caller and written unchanged into every Device this mapper
     * builds.
     */
    private final int deviceType;

    DeviceMapper(final int deviceType,
                 @NonNull final String userAgent,
                 @NonNull final DataCollector dataCollector,
                 @NonNull final GeoMapper geoMapper,
                 @NonNull final RequestInfoProvider requestInfoProvider) {
        this.deviceType = deviceType;
        this.userAgent = requireNonNull(userAgent);
        this.dataCollector = requireNonNull(dataCollector);
        this.geoMapper = requireNonNull(geoMapper);
        this.requestInfoProvider = requireNonNull(requestInfoProvider);
    }

    @NonNull
    public final Device map(@NonNull final UserInfo userInfo) {

        final SystemInfo systemInfo = dataCollector.getSystemInfo();
        final NetworkConnectionType compatibleNetworkConnectionType = dataCollector.getSystemInfo().getNetworkConnectionType();
        // Limit-ad-tracking flag: true gives 1, false gives 0, and an unknown (null) value also
        // gives 1, so only an explicit false reports 0.
        final int lmt = systemInfo.isGoogleLimitAdTrackingEnabled() != null ? systemInfo.isGoogleLimitAdTrackingEnabled() ? 1 : 0 : 1;

        return Device.buildWith(builder -> {
            // Width and height come from the system-wide display metrics in pixels, read on each
            // call, so they follow the current screen orientation.
            builder.w = getSystem().getDisplayMetrics().widthPixels;
            builder.h = getSystem().getDisplayMetrics().heightPixels;
            builder.devicetype = deviceType;
            // osv is the numeric SDK API level as a string, for example "30" on API level 30, not
            // a release name.
            builder.osv = String.valueOf(Build.VERSION.SDK_INT);
            builder.lmt = lmt;
            // When the network type is unknown (null) the connection type falls back to 0 instead
            // of calling getConnectionType.
            builder.connectiontype = compatibleNetworkConnectionType == null ? 0 : getConnectionType(compatibleNetworkConnectionType);
            builder.os = "Android";
            builder.make = Build.MANUFACTURER;
            builder.ua = userAgent;
            builder.model = Build.MODEL;
            builder.language = requestInfoProvider.getLanguage(userInfo);
            // geo may be null when no location is available, and Device then omits it.
            builder.geo = geoMapper.map(userInfo);
            builder.carrier = systemInfo.getCarrierName();
            builder.ifa = requestInfoProvider.getGoogleAdId();
        });
    }
}
