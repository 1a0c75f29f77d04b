/*
 * Singleton DI factory that builds an AdErrorEventFactory from the logger, DataCollector and
 * PrebidConfigRepository resolved through the DiConstructor; AdDiRegistrar registers it under
 * AdErrorEventFactory.
 */
package com.smaato.sdk.ub.ad;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.datacollector.DataCollector;
import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.core.log.DiLogLayer;
import com.smaato.sdk.ub.config.PrebidConfigRepository;

final class AdComponentFactory implements ClassFactory<AdErrorEventFactory> {

    private static final AdComponentFactory INSTANCE = new AdComponentFactory();

    private AdComponentFactory() {
    }

    @NonNull
    @Override
    public AdErrorEventFactory get(@NonNull DiConstructor diConstructor) {
        return new AdErrorEventFactory(
                DiLogLayer.getLoggerFrom(diConstructor),
                diConstructor.get(DataCollector.class),
                diConstructor.get(PrebidConfigRepository.class)
        );
    }

    static ClassFactory<AdErrorEventFactory> getInstance() {
        return INSTANCE;
    }
}
