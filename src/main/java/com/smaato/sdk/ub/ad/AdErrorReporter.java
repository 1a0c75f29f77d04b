/*
 * Turns a loader error, with its API context and time, into at most one reporting event. The error
 * picks a category, the injected event factory builds the event, and the injected error reporter
 * sends it.
 */
package com.smaato.sdk.ub.ad;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.ErrorReporting;
import com.smaato.sdk.core.ad.AdLoader;
import com.smaato.sdk.core.framework.SomaApiContext;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.ub.errorreporter.ErrorReporter;

/**
 * Maps loader errors to AdErrorType values and sends one event for each mapped error.
 */
final class AdErrorReporter implements ErrorReporting {

    /**
     * Final and set once in the constructor, so every report on this instance goes through the
     * same reporter.
     */
    @NonNull
    private final ErrorReporter errorReporter;

    @NonNull
    private final AdErrorEventFactory eventFactory;

    AdErrorReporter(@NonNull ErrorReporter errorReporter, @NonNull AdErrorEventFactory eventFactory) {
        this.errorReporter = Objects.requireNonNull(errorReporter);
        this.eventFactory = eventFactory;
    }

    @Override
    public void report(@NonNull SomaApiContext context,
                       @NonNull AdLoader.Error error,
                       long timeMillis) {
        final AdErrorType reportType;
        // For example, NO_AD and API become AD_DAMAGED_CREATIVE, and BAD_REQUEST becomes
        // AD_WRONG_TYPE. Any error not listed here is not reported at all.
        switch (error) {
            case NO_AD:
            case PRESENTER_BUILDER_GENERIC:
            case INVALID_RESPONSE:
            case API:
                reportType = AdErrorType.AD_DAMAGED_CREATIVE;
                break;
            case BAD_REQUEST:
            case CONFIGURATION_ERROR:
                reportType = AdErrorType.AD_WRONG_TYPE;
                break;
            case CREATIVE_RESOURCE_EXPIRED:
                reportType = AdErrorType.AD_FAILED_CACHE_ACCESS;
                break;
            case TTL_EXPIRED:
                reportType = AdErrorType.AD_EXPIRED_CACHE;
                break;
            // Returning here skips both the event factory and the reporter, so an unmapped error
            // builds and sends nothing.
            default:
                return;
        }

        // Reached only for mapped errors; the context and timeMillis pass unchanged to the event
        // factory.
        errorReporter.report(eventFactory.createEvent(reportType, context, timeMillis));
    }
}
