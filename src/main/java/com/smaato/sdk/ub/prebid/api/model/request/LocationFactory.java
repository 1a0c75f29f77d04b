/*
 * Dependency-injection factory that creates a new LocationProvider on each call, backed by the
 * injected DataCollector; its single instance holds no state.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import com.smaato.sdk.core.datacollector.DataCollector;
import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;

final class LocationFactory implements ClassFactory<LocationProvider> {

    private static final LocationFactory INSTANCE = new LocationFactory();

    private LocationFactory() {
    }

    @Override
    public final LocationProvider get(DiConstructor diConstructor) {
        return new LocationProvider(diConstructor.get(DataCollector.class));
    }

    public static ClassFactory<LocationProvider> getInstance() {
        return INSTANCE;
    }
}
