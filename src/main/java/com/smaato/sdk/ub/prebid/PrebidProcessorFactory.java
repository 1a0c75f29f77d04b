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
    public final PrebidBidder get(DiConstructor diConstructorObj) {
        // Every dependency is resolved from the constructor on each call. The argument order must
        // match the PrebidBidder constructor.
        DiConstructor diConstructor = (DiConstructor)diConstructorObj;
        return new PrebidBidder(
                (PrebidLoader)diConstructor.get(PrebidLoader.class),
                (PrebidConfigRepository)diConstructor.get(PrebidConfigRepository.class),
                (PrebidBidFactory)diConstructor.get(PrebidBidFactory.class),
                (PrebidErrorMapper)diConstructor.get(PrebidErrorMapper.class),
                (CurrentTimeProvider)diConstructor.get(CurrentTimeProvider.class),
                 GeoPoint.getEventErrorReporter(diConstructor),
                (ErrorReportBuilder) diConstructor.get(ErrorReportBuilder.class)
        );
    }

    public static ClassFactory<PrebidBidder> getInstance() {
        return INSTANCE;
    }
}
