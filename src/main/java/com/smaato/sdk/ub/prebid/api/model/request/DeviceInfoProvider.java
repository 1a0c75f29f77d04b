/*
 * Gathers current device data and turns it into a DeviceInfo. Each buildDeviceInfo call reads
 * system info from the DataCollector and hands it, together with this provider and the default
 * locale, to a DeviceInfoConsumer. That consumer fills a new DeviceInfo.Builder, which is then
 * built.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.datacollector.DataCollector;
import com.smaato.sdk.core.datacollector.SystemInfo;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.fi.Consumer;

import java.util.Locale;

class DeviceInfoProvider {

    /**
     * deviceType, locationProvider and userAgent are package-visible, and the provider passes
     * itself to DeviceInfoConsumer.of instead of handing over these values one by one.
     */
    final int deviceType;

    @NonNull
    private final DataCollector dataCollector;

    @NonNull
    final LocationProvider locationProvider;

    @NonNull
    final String userAgent;

    DeviceInfoProvider(int deviceType,
                       @NonNull String userAgent,
                       @NonNull DataCollector dataCollector,
                       @NonNull LocationProvider locationProvider) {
        this.deviceType = deviceType;
        this.userAgent = Objects.requireNonNull(userAgent);
        this.dataCollector = Objects.requireNonNull(dataCollector);
        this.locationProvider = Objects.requireNonNull(locationProvider);
    }

    @NonNull
    public final DeviceInfo buildDeviceInfo() {
        final SystemInfo systemInfo = dataCollector.getSystemInfo();
        // limit ad tracking is reported as 1 unless it is known to be disabled
        final Consumer<DeviceInfo.Builder> deviceInfoConsumer = DeviceInfoConsumer.of(
                this,
                systemInfo.isGoogleLimitAdTrackingEnabled() == null
                        || systemInfo.isGoogleLimitAdTrackingEnabled()
                        ? 1
                        : 0,
                dataCollector.getSystemInfo().getNetworkConnectionType(),
                Locale.getDefault());
        final DeviceInfo.Builder deviceInfoBuilder = new DeviceInfo.Builder();
        // The consumer must set every field that Builder.build requires; build runs only after
        // accept returns, so any gap shows up as a failed build.
        deviceInfoConsumer.accept(deviceInfoBuilder);
        return deviceInfoBuilder.build();
    }
}
