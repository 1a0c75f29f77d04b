/*
 * Registers two entries in the DI container: UbErrorReporting, and the UbCache. UbErrorReporting
 * is built from the event error reporter and an ErrorReportFactory fed with the container's
 * logger, DataCollector and ConfigurationProvider.
 */
package com.smaato.sdk.ub.ad;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.UbErrorReporting;
import com.smaato.sdk.core.datacollector.DataCollector;
import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.log.DiLogLayer;
import com.smaato.sdk.ub.UbCache;
import com.smaato.sdk.ub.config.ConfigurationProvider;
import com.smaato.sdk.ub.errorreporter.DiErrorReporter;

/**
 * The ad part of the DI container: the reporting of ads' errors and the creatives' cache.
 */
public final class DiUbAd {

    private DiUbAd() {
    }

    @NonNull
    public static DiRegistry createRegistry() {
        return DiRegistry.of(registry -> {
            // Each dependency is looked up through di when the factory runs, not when the registry
            // is created.
            registry.registerFactory(UbErrorReporting.class, di -> new AdLoaderUbErrorReporting(
                    DiErrorReporter.getEventErrorReporter(di),
                    new ErrorReportFactory(DiLogLayer.getLoggerFrom(di), di.get(DataCollector.class),
                            di.get(ConfigurationProvider.class))));
            // Registered through registerSingletonFactory, unlike the error reporting above, which
            // uses registerFactory.
            registry.registerSingletonFactory(UbCache.class, di -> new UbCache());
        });
    }
}
