/*
 * Registers two ErrorReporter factories under different names. Callers must ask the container by
 * name, "eventErrorReporter" or "configErrorReporter", to get the event or the config variant.
 */
package com.smaato.sdk.ub.errorreporter;

import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.util.fi.Consumer;

final class ErrorReporterModule implements Consumer<DiRegistry> {

    private static final ErrorReporterModule INSTANCE = new ErrorReporterModule();

    private ErrorReporterModule() {
    }

    @Override
    public final void accept(DiRegistry registry) {
        // Both entries share the ErrorReporter type, so only the name tells them apart at lookup.
        registry.registerFactory("eventErrorReporter", ErrorReporter.class,
                EventErrorReporterFactory.getInstance());
        registry.registerFactory("configErrorReporter", ErrorReporter.class,
                ConfigErrorReporterFactory.getInstance());
    }

    public static Consumer<DiRegistry> getInstance() {
        return INSTANCE;
    }
}
