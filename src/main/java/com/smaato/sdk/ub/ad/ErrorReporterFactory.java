/*
 * Singleton DI factory that assembles the ErrorReporting implementation: an AdErrorReporter
 * combining the event reporter from GeoPoint.getEventErrorReporter with the AdErrorEventFactory
 * registered by AdDiRegistrar.
 */
package com.smaato.sdk.ub.ad;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.ErrorReporting;
import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.ub.errorreporter.GeoPoint;

final class ErrorReporterFactory implements ClassFactory<ErrorReporting> {

    private static final ErrorReporterFactory INSTANCE = new ErrorReporterFactory();

    private ErrorReporterFactory() {
    }

    @NonNull
    @Override
    public ErrorReporting get(@NonNull DiConstructor diConstructor) {
        return new AdErrorReporter(
                GeoPoint.getEventErrorReporter(diConstructor),
                diConstructor.get(AdErrorEventFactory.class)
        );
    }

    static ClassFactory<ErrorReporting> getInstance() {
        return INSTANCE;
    }
}
