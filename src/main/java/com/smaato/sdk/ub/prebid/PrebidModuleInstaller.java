/*
 * Registers the prebid factories for the bidder, the loader, the error report builder and the
 * network error mapper, plus everything PrebidRegistrar installs. It is applied through
 * PrebidModule.createDiRegistry as one shared stateless instance.
 */
package com.smaato.sdk.ub.prebid;

import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.util.fi.Consumer;

final class PrebidModuleInstaller implements Consumer<DiRegistry> {

    private static final PrebidModuleInstaller INSTANCE = new PrebidModuleInstaller();

    private PrebidModuleInstaller() {
    }

    @Override
    public final void accept(DiRegistry diRegistry) {
        diRegistry.registerFactory(PrebidBidder.class, PrebidProcessorFactory.getInstance());
        diRegistry.registerFactory(PrebidLoader.class, PrebidLoaderFactory.getInstance());
        // Merged in as a whole registry, so the registrar's bid factory, error mapper, regulations
        // and site entries join this one.
        diRegistry.addFrom(DiRegistry.of(PrebidRegistrar.getInstance()));
        diRegistry.registerFactory(ErrorReportBuilder.class, ErrorReportBuilderFactory.getInstance());
        diRegistry.registerFactory(NetworkErrorMapper.class, ErrorMapperFactory.getInstance());
    }

    public static Consumer<DiRegistry> getInstance() {
        return INSTANCE;
    }
}
