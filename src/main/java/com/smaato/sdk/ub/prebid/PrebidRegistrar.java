/*
 * Adds the bid factory with its CPM targeting pattern, the prebid error mapper, and the
 * regulations and site registries to a DI registry. PrebidModuleInstaller merges it into the
 * prebid module registry.
 */
package com.smaato.sdk.ub.prebid;

import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.ub.prebid.api.model.request.Site;
import com.smaato.sdk.ub.prebid.api.model.response.Regulations;

final class PrebidRegistrar implements Consumer<DiRegistry> {

    private static final PrebidRegistrar INSTANCE = new PrebidRegistrar();

    private PrebidRegistrar() {
    }

    @Override
    public final void accept(DiRegistry diRegistry) {
        diRegistry.registerFactory(PrebidBidFactory.class, CpmTargetingFactory.getInstance());
        diRegistry.registerFactory(PrebidErrorMapper.class, DefaultInstanceFactory.getInstance());
        diRegistry.addFrom(Regulations.createDiRegistry());
        diRegistry.addFrom(Site.createRegistry());
    }

    public static Consumer<DiRegistry> getInstance() {
        return INSTANCE;
    }
}
