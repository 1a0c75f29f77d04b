/*
 * Builds the parameter lists that make up a creative error report. One list holds the shared
 * request context, and a second small list names the error type and the sampling rate. The logger
 * and the configuration provider are package fields so AdLoaderUbErrorReporting can read them
 * directly. Only the instance method needs the DataCollector, for the connection type. The four
 * static builders need nothing but the rate.
 */
package com.smaato.sdk.ub.ad;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.UbErrorReporting;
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
     * The publisher, timestamp, ad space, session, creative and format values come from the
     * caller's param. The creative id goes into the Sci param. SDK version and the current
     * connection type are filled in here.
     */
    @NonNull
    final List<Param> createCommonParams(@NonNull UbErrorReporting.Param param) {
        return Lists.of(
                new Param.PublisherId(param.publisherId()),
                new Param.Timestamp(param.requestTimestamp()),
                new Param.SdkVersion(),
                new Param.ConnectionType(dataCollector),
                new Param.AdSpaceId(param.adSpaceId()),
                new Param.SessionId(param.sessionId()),
                new Param.Sci(param.creativeId()),
                new Param.FormatOfAd(param.adFormat())
        );
    }

    /**
     * Each static builder pairs a fixed error-type string with the sample rate that the enclosing
     * Report also carries.
     */
    @NonNull
    static List<Param> createForFailedCacheAccess(int sampleRate) {
        return Lists.of(
                new Param.ErrorType("HB_AD_FAILED_CACHE_ACCESS"),
                new Param.SampleRate(sampleRate)
        );
    }

    @NonNull
    static List<Param> createForExpiredCache(int sampleRate) {
        return Lists.of(
                new Param.ErrorType("HB_AD_EXPIRED_CACHE"),
                new Param.SampleRate(sampleRate)
        );
    }

    @NonNull
    static List<Param> createForWrongType(int sampleRate) {
        return Lists.of(
                new Param.ErrorType("HB_AD_WRONG_TYPE"),
                new Param.SampleRate(sampleRate)
        );
    }

    @NonNull
    static List<Param> createForDamagedCreative(int sampleRate) {
        return Lists.of(
                new Param.ErrorType("HB_AD_DAMAGED_CREATIVE"),
                new Param.SampleRate(sampleRate)
        );
    }
}
