/*
 * Builds the error report batch for a failed ad. It reads the ad space and publisher ids from the
 * request in the given SomaApiContext and adds device data from the DataCollector. It takes the
 * sample rate for creative errors from the publisher's AdUnitConfig in the PrebidConfigRepository.
 */
package com.smaato.sdk.ub.ad;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.api.ApiAdRequest;
import com.smaato.sdk.core.datacollector.DataCollector;
import com.smaato.sdk.core.framework.SomaApiContext;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.collections.Lists;
import com.smaato.sdk.ub.config.PrebidConfigRepository;
import com.smaato.sdk.ub.errorreporter.ErrorReport;
import com.smaato.sdk.ub.errorreporter.ReportBatch;

/**
 * Builds the report of an ad's error.
 */
final class AdErrorEventFactory {

    @NonNull
    private final DataCollector dataCollector;
    @NonNull
    private final PrebidConfigRepository configRepository;

    AdErrorEventFactory(@NonNull Logger logger, @NonNull DataCollector dataCollector,
                        @NonNull PrebidConfigRepository configRepository) {
        Objects.requireNonNull(logger);
        this.dataCollector = Objects.requireNonNull(dataCollector);
        this.configRepository = Objects.requireNonNull(configRepository);
    }

    /**
     * Produces seven reports in a fixed order. The error type is the enum name behind "HB_", e.g.
     * AD_EXPIRED_CACHE becomes "HB_AD_EXPIRED_CACHE"; timeMillis is taken as the caller passes it.
     */
    @NonNull
    ReportBatch createEvent(@NonNull AdErrorType type, @NonNull SomaApiContext context, long timeMillis) {
        final ApiAdRequest request = context.getApiAdRequest();
        return new ReportBatch(Lists.of(
                new ErrorReport.AdSpaceId(request.getAdSpaceId()),
                new ErrorReport.RequestTimestamp(timeMillis),
                new ErrorReport.Environment(),
                new ErrorReport.DeviceData(dataCollector),
                new ErrorReport.PublisherId(request.getPublisherId()),
                new ErrorReport.ErrorType("HB_" + type.name()),
                new ErrorReport.ReportSetting(configRepository.getAdUnitConfig(request.getPublisherId())
                        .getErrorReportSettings().getCreativeSetting())));
    }
}
