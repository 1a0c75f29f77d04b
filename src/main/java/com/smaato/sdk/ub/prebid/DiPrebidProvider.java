/*
 * Builds the dependency-injection registry for the prebid module. It registers the PrebidProvider,
 * the bid and error helpers it uses, the loader registry that throttles loads and the loader that
 * performs them, and it merges in the request and response mapping registries. Each factory is a
 * lambda that asks the container it receives for its dependencies. ConfigurationProvider,
 * CurrentTimeProvider, UbCache, DataCollector and the named configuration repository are looked up
 * here but are not registered here, so other registries must supply them.
 */
package com.smaato.sdk.ub.prebid;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.config.ConfigurationRepository;
import com.smaato.sdk.core.datacollector.DataCollector;
import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.log.DiLogLayer;
import com.smaato.sdk.core.util.CurrentTimeProvider;
import com.smaato.sdk.ub.BuildConfig;
import com.smaato.sdk.ub.DiUBNetworkLayer;
import com.smaato.sdk.ub.ReporterSettings;
import com.smaato.sdk.ub.UbCache;
import com.smaato.sdk.ub.config.ConfigurationProvider;
import com.smaato.sdk.ub.errorreporter.DiErrorReporter;
import com.smaato.sdk.ub.prebid.api.ApiPrebidResponseMapper;
import com.smaato.sdk.ub.prebid.api.model.request.DiRequestMapping;
import com.smaato.sdk.ub.prebid.api.model.request.PrebidRequestMapper;
import com.smaato.sdk.ub.prebid.api.model.response.DiResponseMapping;

public final class DiPrebidProvider {

    /**
     * Holds no state and is never instantiated; only createRegistry is used.
     */
    private DiPrebidProvider() {
    }

    @NonNull
    public static DiRegistry createRegistry() {
        return DiRegistry.of(diR -> {
            // The event error reporter comes through DiErrorReporter instead of a plain type
            // lookup, and the remaining arguments come from factories in this block.
            diR.registerFactory(PrebidProvider.class, di ->
                    new PrebidProvider(di.get(ConfigurationProvider.class),
                            di.get(UBBidRequestErrorMapper.class),
                            di.get(CurrentTimeProvider.class),
                            DiErrorReporter.getEventErrorReporter(di),
                            di.get(UbCache.class), di.get(ErrorReportFactory.class),
                            di.get(PrebidLoaderRegistry.class),
                            di.get(BidParamBuilder.class)));

            // The builder's converter is resolved from the BidPriceConverter factory below.
            diR.registerFactory(BidParamBuilder.class, di ->
                    new BidParamBuilder(di.get(BidPriceConverter.class)));

            diR.registerFactory(BidPriceConverter.class, di ->
                    new BidPriceConverter());

            // The registry receives a supplier instead of a loader, so it looks up an ApiPrebidLoader
            // once for each load. It reads its configuration through the named
            // "default_configuration_provider" binding.
            diR.registerFactory(PrebidLoaderRegistry.class, di ->
                    new MultiplePrebidLoaderRegistry(DiLogLayer.getLoggerFrom(di),
                            () -> di.get(ApiPrebidLoader.class),
                            di.get("default_configuration_provider", ConfigurationRepository.class)));

            // Every loader posts to the prebid URL setting, BuildConfig's URL by default.
            diR.registerFactory(ApiPrebidLoader.class, di ->
                    new ApiPrebidLoader(System.getProperty(ReporterSettings.PREBID_URL_PROPERTY, BuildConfig.SOMA_UB_URL),
                            DiUBNetworkLayer.getNetworkClient(di),
                            di.get(PrebidRequestMapper.class),
                            di.get(ApiPrebidResponseMapper.class),
                            di.get(NetworkErrorMapper.class)));

            // Bundles the error mapper with the request and response mapping registries.
            diR.addFrom(DiRegistry.of(diRegistry -> {
                // The error mapper is constructed with no arguments, and PrebidProvider's factory
                // looks it up.
                diRegistry.registerFactory(UBBidRequestErrorMapper.class, di ->
                        new UBBidRequestErrorMapper());
                diRegistry.addFrom(DiResponseMapping.createRegistry());
                diRegistry.addFrom(DiRequestMapping.createRegistry());
            }));

            // The logger is obtained through DiLogLayer, and connection data comes from the
            // DataCollector binding.
            diR.registerFactory(ErrorReportFactory.class, di ->
                    new ErrorReportFactory(DiLogLayer.getLoggerFrom(di),
                            di.get(DataCollector.class),
                            di.get(ConfigurationProvider.class)));

            // ApiPrebidLoader's factory uses this mapper to turn network layer errors into loader
            // errors.
            diR.registerFactory(NetworkErrorMapper.class, di ->
                    new NetworkErrorMapper());
        });
    }

}
