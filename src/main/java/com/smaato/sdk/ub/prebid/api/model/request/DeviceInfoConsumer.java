/*
 * Populates a DeviceInfo.Builder whenever accept runs. Screen size, OS version, manufacturer and
 * model come from the platform. Device type, user agent and geo location come from the
 * DeviceInfoProvider. Limit-ad-tracking, connection type and locale are captured once when of
 * builds the consumer, while the platform and location readings are taken again on each accept
 * call.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import android.content.res.Resources;
import android.os.Build;

import com.smaato.sdk.core.network.NetworkConnectionType;
import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.ub.util.UserData;

import java.util.Locale;

/**
 * Fills a DeviceInfo.Builder from the platform and the owning DeviceInfoProvider.
 */
final class DeviceInfoConsumer implements Consumer<DeviceInfo.Builder> {

    private final DeviceInfoProvider provider;
    /**
     * Copied unchanged to builder.limitAdTracking; no range is checked here.
     */
    private final int limitAdTracking;
    private final NetworkConnectionType connectionType;
    private final Locale locale;

    private DeviceInfoConsumer(DeviceInfoProvider provider,
                               int limitAdTracking,
                               NetworkConnectionType connectionType,
                               Locale locale) {
        this.provider = provider;
        this.limitAdTracking = limitAdTracking;
        this.connectionType = connectionType;
        this.locale = locale;
    }

    @Override
    public final void accept(DeviceInfo.Builder builder) {
        // Screen size in pixels, taken from the system-wide resources.
        builder.width = Resources.getSystem().getDisplayMetrics().widthPixels;
        builder.height = Resources.getSystem().getDisplayMetrics().heightPixels;
        builder.deviceType = provider.deviceType;
        // osVersion is the API level as text, not a release name; for example SDK_INT 30 becomes
        // "30".
        builder.osVersion = String.valueOf(Build.VERSION.SDK_INT);
        builder.limitAdTracking = limitAdTracking;
        // A null connection type is reported as code 0.
        builder.connectionType = connectionType == null ? 0 : UserData.toConnectionTypeCode(connectionType);
        builder.os = "Android";
        builder.make = Build.MANUFACTURER;
        builder.userAgent = provider.userAgent;
        builder.model = Build.MODEL;
        // A null locale falls back to the language of Locale.ROOT.
        builder.language = locale == null ? Locale.ROOT.getLanguage() : locale.getLanguage();
        // Location is asked of the provider's LocationProvider on every accept, so builders filled
        // at different times may carry different geo values.
        builder.geo = provider.locationProvider.getLocation();
    }

    public static Consumer<DeviceInfo.Builder> of(
            DeviceInfoProvider provider,
            int limitAdTracking,
            NetworkConnectionType connectionType,
            Locale locale) {
        return new DeviceInfoConsumer(provider, limitAdTracking, connectionType, locale);
    }
}
