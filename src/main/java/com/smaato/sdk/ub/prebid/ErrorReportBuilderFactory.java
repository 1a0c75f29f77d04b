/*
 * DI factory that creates a new ErrorReportBuilder on every call. It takes the logger from
 * DiLogLayer and resolves the data collector and prebid config repository from the given
 * DiConstructor.
 */
package com.smaato.sdk.ub.prebid;

import com.smaato.sdk.core.datacollector.DataCollector;
import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.core.log.DiLogLayer;
import com.smaato.sdk.ub.config.PrebidConfigRepository;

final class ErrorReportBuilderFactory implements ClassFactory<ErrorReportBuilder> {

    /**
     * One shared instance; the factory keeps no state between calls.
     */
    private static final ErrorReportBuilderFactory INSTANCE = new ErrorReportBuilderFactory();

    private ErrorReportBuilderFactory() {
    }

    @Override
    public final ErrorReportBuilder get(DiConstructor diConstructor) {
        return new ErrorReportBuilder(
                DiLogLayer.getLoggerFrom(diConstructor),
                diConstructor.get(DataCollector.class),
                diConstructor.get(PrebidConfigRepository.class)
        );
    }

    public static ClassFactory<ErrorReportBuilder> getInstance() {
        return INSTANCE;
    }
}
