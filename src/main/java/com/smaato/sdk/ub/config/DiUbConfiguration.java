/*
 * Builds the dependency registry for the unified-bidding configuration pipeline.
 * ConfigurationProvider sits on top and draws on ConfigurationLoader, ConfigurationRepository,
 * error reporting, logging and schedulers. The loader combines the network loader,
 * ConfigurationStorage and a publisherId-to-DnsRecord lookup. Storage and the repository persist
 * through KeyValuePersistence, which wraps a named SharedPreferences file. Each factory lambda
 * runs only when its type is requested, so a factory may name types registered further down.
 */
package com.smaato.sdk.ub.config;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.datacollector.DataCollector;
import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.log.DiLogLayer;
import com.smaato.sdk.core.network.NetworkStateMonitor;
import com.smaato.sdk.core.util.CurrentTimeProvider;
import com.smaato.sdk.core.util.TextUtils;
import com.smaato.sdk.ub.DiUBNetworkLayer;
import com.smaato.sdk.ub.config.dns.DiDns;
import com.smaato.sdk.ub.config.dns.DnsResolver;
import com.smaato.sdk.ub.errorreporter.DiErrorReporter;
import com.smaato.sdk.util.Schedulers;

import java.util.HashMap;

/**
 * Registers the unified-bidding configuration components and their wiring.
 */
public final class DiUbConfiguration {

    /**
     * The private constructor blocks instances, so the class is used only through the static
     * createRegistry.
     */
    private DiUbConfiguration() {
    }

    @NonNull
    public static DiRegistry createRegistry() {
        // The lambda passed to DiRegistry.of registers the entries. The dependencies each factory
        // names are looked up when that factory runs, not at registration.
        return DiRegistry.of(diRegistry -> {
            // The DNS registry's entries are merged in before this file's own factories.
            diRegistry.addFrom(DiDns.createRegistry());

            // This named SharedPreferences instance backs KeyValuePersistence. Renaming the file
            // would orphan previously stored configurations.
            diRegistry.registerFactory(
                    "unifiedBiddingStorage",
                    SharedPreferences.class,
                    diLocator -> diLocator.<Application>get(Application.class)
                            .getSharedPreferences("com.smaato.sdk.ub.v2", Context.MODE_PRIVATE)
            );

            // The provider is the only factory here that takes ErrorReportFactory and Schedulers.
            // It gets the configuration-specific error reporter rather than a general one.
            diRegistry.registerFactory(
                    ConfigurationProvider.class,
                    diLocator -> new ConfigurationProvider(
                            diLocator.get(ConfigurationLoader.class),
                            diLocator.get(ConfigurationRepository.class),
                            DiErrorReporter.getConfigErrorReporter(diLocator),
                            diLocator.get(ErrorReportFactory.class),
                            DiLogLayer.getLoggerFrom(diLocator),
                            diLocator.get(Schedulers.class)
                    )
            );

            // The last argument maps a publisherId to a DnsRecord, and it may return null. The
            // resolve call runs on whatever thread the loader invokes this function from.
            diRegistry.registerFactory(
                    ConfigurationLoader.class,
                    diLocator -> new ConfigurationLoader(
                            diLocator.get(ConfigurationNetworkLoader.class),
                            diLocator.get(CurrentTimeProvider.class),
                            diLocator.get(ConfigurationStorage.class),
                            publisherId -> {
                                // An empty publisherId skips the DNS query and yields a null
                                // record, which leads the provider to load from the server.
                                if (TextUtils.isEmpty(publisherId)) {
                                    // Returning null here is a normal result, not an error, so
                                    // callers of this function must accept a null record.
                                    return null;
                                } else {
                                    // The resolver is looked up on every call rather than captured
                                    // once.
                                    return DnsRecord.build(diLocator.get(DnsRecordResolver.class).resolve(publisherId));
                                }
                            }
                    )
            );

            // The fallback configuration is stamped with the time this repository is created, not
            // the time it is used.
            diRegistry.registerFactory(
                    ConfigurationRepository.class,
                    locator -> new ConfigurationRepository(
                            locator.get(ConfigurationStorage.class),
                            new HashMap<>(),
                            Configuration.create(locator.get(CurrentTimeProvider.class).currentMillisUtc()))
            );

            // Builds error reports from the logger and the DataCollector, and is handed to
            // ConfigurationProvider above.
            diRegistry.registerFactory(
                    ErrorReportFactory.class,
                    diLocator -> new ErrorReportFactory(
                            DiLogLayer.getLoggerFrom(diLocator),
                            diLocator.get(DataCollector.class)
                    )
            );

            // This wraps the "unifiedBiddingStorage" preferences, so storage and the provider's
            // editor write to the same file.
            diRegistry.registerFactory(
                    KeyValuePersistence.class,
                    diLocator -> new Persistence(diLocator.get("unifiedBiddingStorage", SharedPreferences.class))
            );

            // Storage uses the time provider alongside KeyValuePersistence, so it shares the same
            // preferences file as the provider's editor.
            diRegistry.registerFactory(
                    ConfigurationStorage.class,
                    diLocator -> new ConfigurationStorage(
                            diLocator.get(CurrentTimeProvider.class),
                            diLocator.get(KeyValuePersistence.class)
                    )
            );

            // The ConfigurationNetworkLoader constructor calls setListener on this network client
            // to receive its own request results.
            diRegistry.registerFactory(
                    ConfigurationNetworkLoader.class,
                    diLocator -> new ConfigurationNetworkLoader(
                            DiUBNetworkLayer.getNetworkClient(diLocator),
                            diLocator.get(NetworkStateMonitor.class),
                            diLocator.get(CurrentTimeProvider.class))

            );

            // Combines the logger with the DnsResolver. The lookup lambda in the
            // ConfigurationLoader factory requests this resolver.
            diRegistry.registerFactory(
                    DnsRecordResolver.class,
                    diLocator -> new DnsRecordResolver(
                            DiLogLayer.getLoggerFrom(diLocator),
                            diLocator.get(DnsResolver.class)
                    )
            );
        });
    }
}
