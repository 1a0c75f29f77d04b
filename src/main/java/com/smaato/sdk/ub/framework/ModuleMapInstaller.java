/*
 * Installs the Unified Bidding dependencies into a DI registry. They are built from a map of ad
 * presenter interfaces to the public API modules that serve them. The map is stored as given, so
 * the registry reflects whatever the map holds when accept runs.
 */
package com.smaato.sdk.ub.framework;

import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.framework.ModuleInterface;
import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.ub.UnifiedBiddingModule;

import java.util.Map;

final class ModuleMapInstaller implements Consumer<DiRegistry> {

    private final Map<Class<? extends AdPresenter>, ModuleInterface> presenterModules;

    private ModuleMapInstaller(final Map<Class<? extends AdPresenter>, ModuleInterface> presenterModules) {
        this.presenterModules = presenterModules;
    }

    @Override
    public final void accept(DiRegistry diRegistry) {
        // Each call builds a fresh registry from the stored map and merges its entries into the
        // target registry.
        diRegistry.addFrom(UnifiedBiddingModule.createRegistry(presenterModules));
    }

    public static Consumer<DiRegistry> create(final Map<Class<? extends AdPresenter>, ModuleInterface> presenterModules) {
        return new ModuleMapInstaller(presenterModules);
    }
}
