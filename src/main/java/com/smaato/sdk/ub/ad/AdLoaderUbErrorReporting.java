/*
 * Turns an ad loader failure into a creative error report and passes it to the error reporter. The
 * first switch maps the loader error onto one of four Error kinds, and any other loader error is
 * dropped without a report. The creative sampling rate is then read from the publisher's
 * configuration through the factory's provider. The Report is built from the factory's common
 * params plus the params for that kind, and carries the same rate.
 */
package com.smaato.sdk.ub.ad;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.UbErrorReporting;
import com.smaato.sdk.core.ad.AdLoader;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.collections.Lists;
import com.smaato.sdk.ub.errorreporter.ErrorReporter;
import com.smaato.sdk.ub.errorreporter.Report;

final class AdLoaderUbErrorReporting implements UbErrorReporting {

    @NonNull
    private final ErrorReporter errorReporter;

    @NonNull
    private final ErrorReportFactory reportFactory;

    AdLoaderUbErrorReporting(@NonNull ErrorReporter errorReporter,
                             @NonNull ErrorReportFactory reportFactory) {
        this.errorReporter = Objects.requireNonNull(errorReporter);
        this.reportFactory = Objects.requireNonNull(reportFactory);
    }

    /**
     * Example: NO_MANDATORY_CACHE becomes AD_FAILED_CACHE_ACCESS, so the report's error type is
     * HB_AD_FAILED_CACHE_ACCESS.
     */
    public void report(@NonNull AdLoader.Error adLoaderError, @NonNull Param param) {
        final Error error;
        switch (adLoaderError) {
            case NO_AD:
            case NO_MANDATORY_CACHE:
                error = Error.AD_FAILED_CACHE_ACCESS;
                break;
            case BAD_REQUEST:
            case CONFIGURATION_ERROR:
                error = Error.AD_WRONG_TYPE;
                break;
            case TTL_EXPIRED:
            case CREATIVE_RESOURCE_EXPIRED:
                error = Error.AD_EXPIRED_CACHE;
                break;
            case PRESENTER_BUILDER_GENERIC:
            case INVALID_RESPONSE:
            case API:
                error = Error.AD_DAMAGED_CREATIVE;
                break;
            default:
                // Loader errors not listed above, such as new constants added later, return here,
                // so nothing is reported for them.
                return;
        }
        // The rate is read once so the SampleRate param and the Report get the same value.
        // Configuration.Builder keeps it in 0..100 and defaults it to 100.
        final int sampleRate = reportFactory.configurationProvider.getConfiguration(param.publisherId())
                .getErrorLoggingRate().getCreative();
        final Report report;
        switch (error) {
            case AD_DAMAGED_CREATIVE:
                report = new Report(Lists.of(reportFactory.createCommonParams(param),
                        ErrorReportFactory.createForDamagedCreative(sampleRate)), sampleRate);
                break;
            case AD_WRONG_TYPE:
                report = new Report(Lists.of(reportFactory.createCommonParams(param),
                        ErrorReportFactory.createForWrongType(sampleRate)), sampleRate);
                break;
            case AD_EXPIRED_CACHE:
                report = new Report(Lists.of(reportFactory.createCommonParams(param),
                        ErrorReportFactory.createForExpiredCache(sampleRate)), sampleRate);
                break;
            case AD_FAILED_CACHE_ACCESS:
                report = new Report(Lists.of(reportFactory.createCommonParams(param),
                        ErrorReportFactory.createForFailedCacheAccess(sampleRate)), sampleRate);
                break;
            // The four current Error constants all have cases above. An Error constant added
            // without a case here is logged, and Report.EMPTY is still handed to the reporter
            // below.
            default:
                final String message = String.format(
                        "Cannot create error report: unexpected %s: %s",
                        Error.class.getSimpleName(), error);
                reportFactory.logger.error(LogDomain.UNIFIED_BIDDING, message);
                report = Report.EMPTY;
                break;
        }
        errorReporter.report(report);
    }
}
