package com.smaato.sdk.ub.config;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.di.DiRegistry;

/**
 * The configuration part of the DI container: the configuration's loading and one
 * {@link PrebidConfigRepository}.
 */
public final class ConfigDiModule {

    private ConfigDiModule() {
    }

    @NonNull
    public static DiRegistry createRegistry() {
        return DiRegistry.of(registry -> {
            registry.addFrom(DiUbConfiguration.createRegistry());
            registry.registerSingletonFactory(PrebidConfigRepository.class,
                    di -> new PrebidConfigRepository(di.get(ConfigurationProvider.class)));
        });
    }
}
