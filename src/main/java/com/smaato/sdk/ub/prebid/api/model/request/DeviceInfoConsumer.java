package com.smaato.sdk.ub.prebid.api.model.request;

import android.content.res.Resources;
import android.os.Build;

import com.smaato.sdk.core.network.NetworkConnectionType;
import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.ub.util.UserData;

import java.util.Locale;

/**
 * Fills a DeviceInfo.Builder from the platform and the owning DeviceInfoProvider; the field named
 * target is that provider, while the accept parameter of the same name is the builder.
 */
final class DeviceInfoConsumer implements Consumer<DeviceInfo.Builder> {

    private final DeviceInfoProvider target;
    private final int limitAdTracking;
    private final NetworkConnectionType connectionType;
    private final Locale locale;

    private DeviceInfoConsumer(DeviceInfoProvider target,
                               int limitAdTracking,
                               NetworkConnectionType connectionType,
                               Locale locale) {
        this.target = target;
        this.limitAdTracking = limitAdTracking;
        this.connectionType = connectionType;
        this.locale = locale;
    }

    @Override
    public final void accept(DeviceInfo.Builder target) {
        // Screen size in pixels, taken from the system-wide resources.
        target.width = Resources.getSystem().getDisplayMetrics().widthPixels;
        target.height = Resources.getSystem().getDisplayMetrics().heightPixels;
        target.deviceType = this.target.deviceType;
        target.osVersion = String.valueOf(Build.VERSION.SDK_INT);
        target.limitAdTracking = limitAdTracking;
        // A null connection type is reported as code 0.
        target.connectionType = connectionType == null ? 0 : UserData.toConnectionTypeCode(connectionType);
        target.os = "Android";
        target.make = Build.MANUFACTURER;
        target.userAgent = this.target.userAgent;
        target.model = Build.MODEL;
        // A null locale falls back to the language of Locale.ROOT.
        target.language = locale == null ? Locale.ROOT.getLanguage() : locale.getLanguage();
        target.geo = this.target.locationProvider.getLocation();
    }

    public static Consumer<DeviceInfo.Builder> of(
            DeviceInfoProvider target,
            int limitAdTracking,
            NetworkConnectionType connectionType,
            Locale locale) {
        return new DeviceInfoConsumer(target, limitAdTracking, connectionType, locale);
    }
}
