/*
 * Dependency-injection factory that creates a new DeviceInfoProvider on each call from the
 * Application, the injected DataCollector and LocationProvider, an integer resource for the device
 * type and the app's user agent.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import android.app.Application;

import com.smaato.sdk.core.datacollector.DataCollector;
import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.ub.R;
import com.smaato.sdk.ub.util.UserData;

final class DeviceInfoFactory implements ClassFactory<DeviceInfoProvider> {

    private static final DeviceInfoFactory INSTANCE = new DeviceInfoFactory();

    private DeviceInfoFactory() {
    }

    @Override
    public final DeviceInfoProvider get(DiConstructor diConstructor) {
        final Application application = diConstructor.get(Application.class);
        // The device type is read from an integer resource rather than detected at runtime, so
        // changing it means changing that resource value.
        return new DeviceInfoProvider(
                application.getResources().getInteger(R.integer.smaato_sdk_unified_bidding_devicetype),
                UserData.getUserAgent(application),
                diConstructor.get(DataCollector.class),
                diConstructor.get(LocationProvider.class)
        );
    }

    public static ClassFactory<DeviceInfoProvider> getInstance() {
        return INSTANCE;
    }
}
