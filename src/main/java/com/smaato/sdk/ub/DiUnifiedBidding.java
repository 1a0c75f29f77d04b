/*
 * Wires up unified bidding. It registers a singleton InitFunction that turns a publisher id into a
 * UnifiedBiddingInstance, plus a named SharedKeyValuePairsHolder, and merges in the network,
 * prebid, configuration, error-reporting and ad registries. When apply runs, it asks each supplied
 * module which of three candidate ad formats it supports. That per-presenter format map and the
 * resolved providers are passed into the new instance. The supplied module map is captured by
 * reference and only read at apply time.
 */
package com.smaato.sdk.ub;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.SdkConfiguration;
import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.ad.SharedKeyValuePairsHolder;
import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.framework.ModuleInterface;
import com.smaato.sdk.core.log.DiLogLayer;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.collections.Lists;
import com.smaato.sdk.ub.ad.DiUbAd;
import com.smaato.sdk.ub.config.ConfigurationProvider;
import com.smaato.sdk.ub.config.DiUbConfiguration;
import com.smaato.sdk.ub.errorreporter.DiErrorReporter;
import com.smaato.sdk.ub.prebid.DiPrebidProvider;
import com.smaato.sdk.ub.prebid.PrebidProvider;
import com.smaato.sdk.util.Schedulers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DiUnifiedBidding {
    /**
     * These are the only formats probed against each module, so no other format can appear in an
     * instance's supported set.
     */
    @NonNull
    static final List<AdFormat> POSSIBLE_UB_SUPPORTED_ADFORMATS = Lists.toImmutableListOf(AdFormat.STATIC_IMAGE, AdFormat.RICH_MEDIA, AdFormat.VIDEO);

    private DiUnifiedBidding() {
    }

    public static @NonNull
    DiRegistry createRegistry(@NonNull Map<Class<? extends AdPresenter>, ModuleInterface> supportedModules) {
        // Rejects a null map at registry creation instead of failing later inside apply.
        Objects.requireNonNull(supportedModules);
        return DiRegistry.of(registry -> {

            // The function object is a singleton, but each apply call builds a new instance with a
            // freshly computed format map.
            registry.registerSingletonFactory(UnifiedBiddingInstance.InitFunction.class, dependenciesResolver -> new UnifiedBiddingInstance.InitFunction() {
                        @Override
                        public @NonNull UnifiedBiddingInstance apply(@NonNull String publisherId) {
                            final Logger logger = DiLogLayer.getLoggerFrom(dependenciesResolver);
                            final HashMap<Class<? extends AdPresenter>, Set<AdFormat>> supportedAdFormats = new HashMap<>();
                            
                            // Example: a module supporting only STATIC_IMAGE and VIDEO maps its
                            // presenter class to those two formats. A module supporting none still
                            // gets an entry, with an empty set.
                            for (Map.Entry<Class<? extends AdPresenter>, ModuleInterface> entry : supportedModules.entrySet()) {
                                final HashSet<AdFormat> formats = new HashSet<>();
                                for (AdFormat adFormat : POSSIBLE_UB_SUPPORTED_ADFORMATS) {
                                    if (entry.getValue().isFormatSupported(adFormat, logger)) {
                                        formats.add(adFormat);
                                    }
                                }
                                supportedAdFormats.put(entry.getKey(), formats);
                            }
                            return new UnifiedBiddingInstance(
                                    publisherId,
                                    DiLogLayer.getLoggerFrom(dependenciesResolver),
                                    supportedAdFormats,
                                    dependenciesResolver.get(PrebidProvider.class),
                                    dependenciesResolver.get(ConfigurationProvider.class),
                                    dependenciesResolver.get("UnifiedBidding", SharedKeyValuePairsHolder.class),
                                    dependenciesResolver.get(SdkConfiguration.class),
                                    dependenciesResolver.get(Schedulers.class)
                            );
                        }
                    }
            );
            registry.registerSingletonFactory("UnifiedBidding", SharedKeyValuePairsHolder.class, dependenciesResolver -> new SharedKeyValuePairsHolder());

            // Merged registries let their bindings resolve through the same container as the ones
            // above.
            registry.addFrom(DiUBNetworkLayer.createRegistry());
            registry.addFrom(DiPrebidProvider.createRegistry());
            registry.addFrom(DiUbConfiguration.createRegistry());
            registry.addFrom(DiErrorReporter.createRegistry());
            registry.addFrom(DiUbAd.createRegistry());
        });
    }
}
