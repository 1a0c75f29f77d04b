/*
 * Builds the parameters of one configuration error report: the publisher id, the request
 * timestamp, the SDK version, the connection type from the DataCollector and the error type
 * string, in that order.
 */
package com.smaato.sdk.ub.config;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.datacollector.DataCollector;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.collections.Lists;
import com.smaato.sdk.ub.errorreporter.Param;

import java.util.List;

/**
 * Builds the parameters of configuration error reports.
 */
final class ErrorReportFactory {

    @NonNull
    final Logger logger;
    @NonNull
    private final DataCollector dataCollector;

    ErrorReportFactory(@NonNull Logger logger, @NonNull DataCollector dataCollector) {
        this.logger = Objects.requireNonNull(logger);
        this.dataCollector = Objects.requireNonNull(dataCollector);
    }

    @NonNull
    List<List<Param>> createParams(@NonNull String errorType, @NonNull String publisherId, long requestTimestamp) {
        return Lists.of(Lists.of(
                new Param.PublisherId(publisherId),
                new Param.Timestamp(requestTimestamp),
                new Param.SdkVersion(),
                new Param.ConnectionType(dataCollector),
                new Param.ErrorType(errorType)));
    }
}
