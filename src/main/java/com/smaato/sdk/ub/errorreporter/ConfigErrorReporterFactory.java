/*
 * Builds the ErrorReporter used for configuration errors from the container's logger and
 * NetworkClient plus a report URL. A single stateless shared instance serves every lookup under
 * the "configErrorReporter" name.
 */
package com.smaato.sdk.ub.errorreporter;

import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.core.log.DiLogLayer;
import com.smaato.sdk.core.network.NetworkClient;
import com.smaato.sdk.ub.ReporterSettings;

final class ConfigErrorReporterFactory implements ClassFactory<ErrorReporter> {

    private static final ConfigErrorReporterFactory INSTANCE = new ConfigErrorReporterFactory();

    private ConfigErrorReporterFactory() {
    }

    @Override
    public final ErrorReporter get(DiConstructor constructor) {
        return new ErrorReporter(
                DiLogLayer.getLoggerFrom(constructor),
                constructor.get(NetworkClient.class),
                System.getProperty(ReporterSettings.CONFIG_LOG_URL_PROPERTY, ReporterSettings.CONFIG_ERROR_REPORTER_URL)
        );
    }

    public static ClassFactory<ErrorReporter> getInstance() {
        return INSTANCE;
    }
}
