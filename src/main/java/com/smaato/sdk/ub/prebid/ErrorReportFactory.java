/*
 * Builds the parameters that all error reports for a prebid request share: publisher id, request
 * timestamp, SDK version, connection type and ad space id, in that order. The logger and
 * configuration provider are exposed as package-visible fields, and the data collector is kept
 * private for the connection-type parameter.
 */
package com.smaato.sdk.ub.prebid;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.datacollector.DataCollector;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.collections.Lists;
import com.smaato.sdk.ub.config.ConfigurationProvider;
import com.smaato.sdk.ub.errorreporter.Param;

import java.util.List;

final class ErrorReportFactory {

    @NonNull
    final Logger logger;

    @NonNull
    private final DataCollector dataCollector;

    @NonNull
    final ConfigurationProvider configurationProvider;

    ErrorReportFactory(@NonNull Logger logger,
                       @NonNull DataCollector dataCollector,
                       @NonNull ConfigurationProvider configurationProvider) {
        this.logger = Objects.requireNonNull(logger);
        this.dataCollector = Objects.requireNonNull(dataCollector);
        this.configurationProvider = Objects.requireNonNull(configurationProvider);
    }

    /**
     * Returns a new list on each call. SdkVersion takes no argument, and ConnectionType receives
     * the collector itself rather than a value read from it beforehand.
     */
    @NonNull
    final List<Param> createCommonParams(@NonNull PrebidRequest prebidRequest) {
        return Lists.of(
                new Param.PublisherId(prebidRequest.publisherId),
                new Param.Timestamp(prebidRequest.timestamp),
                new Param.SdkVersion(),
                new Param.ConnectionType(dataCollector),
                new Param.AdSpaceId(prebidRequest.adSpaceId));
    }
}
