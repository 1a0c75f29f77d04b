/*
 * Fills a DI registry with the unified-bidding graph. It registers a singleton factory that yields
 * the request-manager factory built from the presenter-to-module map, and a holder of shared
 * key-value pairs named "UnifiedBidding". It then merges in the entries of the network registrar
 * and of the prebid, config, geo point and publisher bundle registries. UnifiedBiddingModule hands
 * an instance to DiRegistry.of.
 */
package com.smaato.sdk.ub;

import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.ad.SharedKeyValuePairsHolder;
import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.framework.ModuleInterface;
import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.ub.ad.PublisherBundleInfo;
import com.smaato.sdk.ub.config.ConfigDiModule;
import com.smaato.sdk.ub.errorreporter.GeoPoint;
import com.smaato.sdk.ub.prebid.PrebidModule;

import java.util.Map;

final class DiModuleConsumer implements Consumer<DiRegistry> {
    /**
     * Keyed by presenter class and stored by reference, not copied; it is passed on unchanged to
     * UnifiedBiddingInitFactory.
     */
    private final Map<Class<? extends AdPresenter>, ModuleInterface> modules;

    private DiModuleConsumer(Map<Class<? extends AdPresenter>, ModuleInterface> modules) {
        this.modules = modules;
    }

    @Override
    public final void accept(DiRegistry registry) {
        registry.registerSingletonFactory(
                PrebidRequestManager.RequestManagerFactory.class,
                UnifiedBiddingInitFactory.create(modules)
        );
        // UnifiedBiddingInitFactory looks the holder up by this same "UnifiedBidding" name, so the
        // two strings must match.
        registry.registerSingletonFactory("UnifiedBidding", SharedKeyValuePairsHolder.class, SharedKeyValuePairsHolderFactory.getInstance());
        // Wraps the registrar so its four "ub_network_client" entries join this registry.
        registry.addFrom(DiRegistry.of(UbNetworkRegistrar.getInstance()));
        registry.addFrom(PrebidModule.createDiRegistry());
        registry.addFrom(ConfigDiModule.createRegistry());

        registry.addFrom(GeoPoint.createRegistry());
        registry.addFrom(PublisherBundleInfo.createRegistry());
    }

    public static Consumer<DiRegistry> create(Map<Class<? extends AdPresenter>, ModuleInterface> modules) {
        return new DiModuleConsumer(modules);
    }
}
