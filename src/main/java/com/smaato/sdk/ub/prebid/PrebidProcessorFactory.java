/*
 * Builds a PrebidBidder for the DI registry, and PrebidModuleInstaller registers this shared
 * factory for the PrebidBidder type. The loader, bid factory, error mapper and error report
 * builder come from factories that PrebidModuleInstaller and PrebidRegistrar register, so those
 * registrations must be present in the registry when get runs.
 */
package com.smaato.sdk.ub.prebid;

import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.core.util.CurrentTimeProvider;
import com.smaato.sdk.ub.config.PrebidConfigRepository;
import com.smaato.sdk.ub.errorreporter.GeoPoint;

final class PrebidProcessorFactory implements ClassFactory<PrebidBidder> {

    private static final PrebidProcessorFactory INSTANCE = new PrebidProcessorFactory();

    private PrebidProcessorFactory() {
    }

    @Override
    public final PrebidBidder get(DiConstructor diConstructor) {
        // Every dependency is resolved from the constructor on each call. The argument order must
        // match the PrebidBidder constructor.
        return new PrebidBidder(
                diConstructor.get(PrebidLoader.class),
                diConstructor.get(PrebidConfigRepository.class),
                diConstructor.get(PrebidBidFactory.class),
                diConstructor.get(PrebidErrorMapper.class),
                diConstructor.get(CurrentTimeProvider.class),
                GeoPoint.getEventErrorReporter(diConstructor),
                diConstructor.get(ErrorReportBuilder.class)
        );
    }

    /**
     * Returns the one eagerly created instance, so repeated registrations share the same factory.
     */
    public static ClassFactory<PrebidBidder> getInstance() {
        return INSTANCE;
    }
}
