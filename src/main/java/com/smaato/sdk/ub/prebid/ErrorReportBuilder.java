/*
 * Assembles the error report batch for a failed prebid. It looks up the ad unit config for the
 * request's publisher and takes five request and device properties. It then adds properties
 * specific to the error type and flattens everything, in that order, into one ReportBatch. Only
 * timeouts and invalid responses produce reports; other error types are logged and give an empty
 * batch.
 */
package com.smaato.sdk.ub.prebid;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.datacollector.DataCollector;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.collections.Lists;
import com.smaato.sdk.ub.config.AdUnitConfig;
import com.smaato.sdk.ub.config.PrebidConfigRepository;
import com.smaato.sdk.ub.errorreporter.ErrorReport;
import com.smaato.sdk.ub.errorreporter.ReportBatch;
import com.smaato.sdk.ub.prebid.PrebidLoader.PrebidErrorType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

final class ErrorReportBuilder {

    @NonNull
    private final Logger logger;

    @NonNull
    private final DataCollector collector;

    @NonNull
    private final PrebidConfigRepository config;

    ErrorReportBuilder(@NonNull Logger logger, @NonNull DataCollector collector, @NonNull PrebidConfigRepository config) {
        this.logger = Objects.requireNonNull(logger);
        this.collector = Objects.requireNonNull(collector);
        this.config = Objects.requireNonNull(config);
    }

    @NonNull
    final ReportBatch buildErrorReport(@NonNull PrebidErrorType error, @NonNull PrebidBidParams request) {

        // Looked up before the switch, so the lookup happens for every error type, including those
        // that end up with no reports.
        AdUnitConfig adUnitConfig = config.getAdUnitConfig(request.publisherId);
        // Properties shared by every report.
        List<ErrorReport> eventPropertiesList = Lists.of(
                new ErrorReport.AdSpaceId(request.adSpaceId),
                new ErrorReport.RequestTimestamp(request.timestamp),
                new ErrorReport.Environment(),
                new ErrorReport.DeviceData(collector),
                new ErrorReport.PublisherId(request.publisherId)
        );

        List<Collection<ErrorReport>> finalList;
        switch (error) {
            // A timeout adds the type label, the timeout report setting and the configured request
            // timeout, giving eight reports in total.
            case TIMEOUT:
                List<ErrorReport> eventOtherProperties = Lists.of(
                        new ErrorReport.ErrorType("HB_AD_TIMEOUT"),
                        new ErrorReport.ReportSetting(adUnitConfig.getErrorReportSettings().getTimeoutSetting()),
                        new ErrorReport.RequestTimeout(adUnitConfig.getTimeout())
                );
                finalList = Lists.of(eventPropertiesList, eventOtherProperties);
                break;
            // An invalid response adds the type label and its report setting, giving seven reports
            // in total.
            case INVALID_RESPONSE:
                List<ErrorReport> errorOtherProperties = Lists.of(
                        new ErrorReport.ErrorType("HB_AD_INVALID_RESPONSE"),
                        new ErrorReport.ReportSetting(adUnitConfig.getErrorReportSettings().getInvalidResponseSetting())
                );
                finalList = Lists.of(
                        eventPropertiesList,
                        errorOtherProperties
                );
                break;
            // NETWORK, NO_CONNECTION and CANCELLED land here; the shared properties are dropped as
            // well, so the batch holds no reports.
            default:
                final String message = String.format("Cannot create error report: unexpected %s: %s",
                        Error.class.getSimpleName(), error);
                logger.error(LogDomain.UNIFIED_BIDDING, message);
                finalList = Collections.emptyList();
                break;
        }
        // Flattens the groups in order: the shared properties first, then the error-specific ones.
        final List<ErrorReport> reports = new ArrayList<>();
        for (Collection<ErrorReport> group : finalList) {
            reports.addAll(group);
        }
        return new ReportBatch(reports);
    }
}
