/*
 * Requests a header-bidding bid for one ad space and reports the outcome to a PrebidListener. The
 * call first checks the loader registry's remaining capacity for the ad type, then builds a
 * timestamped PrebidRequest, reads the publisher's configuration and hands both to the registry's
 * loader. The loader's callback result carries a success side and an error side, each handled
 * independently. On success the ad markup is stored in the UB cache and a priced UBBid is
 * delivered. On error a sampled error report is sent and the failure is mapped to a public
 * UBBidRequestError, so every handled path ends with a listener call.
 */
package com.smaato.sdk.ub.prebid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.KeyValuePairs;
import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.ad.UserInfo;
import com.smaato.sdk.core.api.ApiAdResponse;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.repository.AdTypeStrategy;
import com.smaato.sdk.core.util.CurrentTimeProvider;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.collections.Lists;
import com.smaato.sdk.ub.AdMarkup;
import com.smaato.sdk.ub.UBBannerSize;
import com.smaato.sdk.ub.UBBid;
import com.smaato.sdk.ub.UBBidRequestError;
import com.smaato.sdk.ub.UBError;
import com.smaato.sdk.ub.UbCache;
import com.smaato.sdk.ub.UbId;
import com.smaato.sdk.ub.config.Configuration;
import com.smaato.sdk.ub.config.ConfigurationProvider;
import com.smaato.sdk.ub.errorreporter.ErrorReporter;
import com.smaato.sdk.ub.errorreporter.Param;
import com.smaato.sdk.ub.errorreporter.Report;

import java.util.Locale;
import java.util.Set;

public class PrebidProvider {

    @NonNull
    private final ConfigurationProvider configurationProvider;
    @NonNull
    private final UBBidRequestErrorMapper ubBidRequestErrorMapper;
    @NonNull
    private final CurrentTimeProvider currentTimeProvider;
    @NonNull
    private final ErrorReporter errorReporter;
    @NonNull
    private final UbCache ubCache;
    @NonNull
    private final ErrorReportFactory reportFactory;
    /**
     * Owns both the per-ad-type capacity check and the asynchronous load, so both steps of
     * requestPrebid go through this one object.
     */
    @NonNull
    private final PrebidLoaderRegistry prebidLoaderRegistry;
    @NonNull
    private final BidParamBuilder bidParamBuilder;

    /**
     * Every collaborator is mandatory and is checked with Objects.requireNonNull, so a missing
     * dependency surfaces when the provider is built rather than during a request.
     */
    PrebidProvider(@NonNull ConfigurationProvider configurationProvider,
                   @NonNull UBBidRequestErrorMapper ubBidRequestErrorMapper,
                   @NonNull CurrentTimeProvider currentTimeProvider,
                   @NonNull ErrorReporter errorReporter,
                   @NonNull UbCache ubCache,
                   @NonNull ErrorReportFactory reportFactory,
                   @NonNull PrebidLoaderRegistry prebidLoaderRegistry,
                   @NonNull BidParamBuilder bidParamBuilder) {
        this.configurationProvider = Objects.requireNonNull(configurationProvider);
        this.ubBidRequestErrorMapper = Objects.requireNonNull(ubBidRequestErrorMapper);
        this.currentTimeProvider = Objects.requireNonNull(currentTimeProvider);
        this.errorReporter = Objects.requireNonNull(errorReporter);
        this.ubCache = Objects.requireNonNull(ubCache);
        this.reportFactory = Objects.requireNonNull(reportFactory);
        this.prebidLoaderRegistry = Objects.requireNonNull(prebidLoaderRegistry);
        this.bidParamBuilder = Objects.requireNonNull(bidParamBuilder);
    }

    public void requestPrebid(@NonNull String publisherId,
                              @NonNull String adSpaceId,
                              @NonNull Set<AdFormat> supportedAdFormats,
                              @NonNull AdTypeStrategy adTypeStrategy,
                              @NonNull UserInfo userInfo,
                              @Nullable KeyValuePairs targetingParams,
                              @Nullable UBBannerSize bannerSize,
                              @NonNull PrebidListener listener) {
        // userInfo is not checked here but is required by the PrebidRequest constructor, while
        // targetingParams and bannerSize may stay null.
        Objects.requireNonNull(publisherId);
        Objects.requireNonNull(adSpaceId);
        Objects.requireNonNull(supportedAdFormats);
        Objects.requireNonNull(adTypeStrategy);
        Objects.requireNonNull(listener);

        // Capacity is looked up per ad-type key. No remaining capacity stops the call here, with
        // INTERNAL_ERROR, before any request is built or configuration read.
        final int remainingCapacity = prebidLoaderRegistry.remainingCapacity(adTypeStrategy.getUniqueKey());
        if (remainingCapacity <= 0) {
            listener.onPrebidResult(null, new UBBidRequestError(UBError.INTERNAL_ERROR, publisherId, adSpaceId, bannerSize));
            return;
        }

        // The timestamp records when the request was created and takes part in PrebidRequest
        // equality, so otherwise identical calls made in different milliseconds produce unequal
        // requests.
        final PrebidRequest prebidRequest = new PrebidRequest(publisherId, adSpaceId, supportedAdFormats, adTypeStrategy, userInfo,
                targetingParams, bannerSize, currentTimeProvider.currentMillisUtc());

        // The configuration is read once per call and captured by the success callback, which
        // prices the bid against it.
        final Configuration config = configurationProvider.getConfiguration(publisherId);

        prebidLoaderRegistry
                .loadPrebid(prebidRequest, config, result -> {
                    // The result holds a success value on its left side and a PrebidError on its
                    // right side; each side runs only when it is non-null.
                    Objects.onNotNull(result.left(),
                            prebidResponseData -> {
                                final ApiAdResponse apiAdResponse = prebidResponseData.apiPrebidResponse.apiAdResponse;

                                // The cached entry takes its expiry from the response's expiration
                                // timestamp and its ad space from the original request rather than
                                // from the response.
                                final UbId ubId = ubCache.put(AdMarkup.builder()
                                        .markup(prebidResponseData.mediaData)
                                        .adFormat(apiAdResponse.getAdFormat().toString())
                                        .expiresAt(apiAdResponse.getExpiration().getTimestamp())
                                        .sessionId(apiAdResponse.getSessionId())
                                        .adSpaceId(prebidResponseData.prebidRequest.adSpaceId)
                                        .build());

                                // The price is derived by BidParamBuilder from the publisher
                                // configuration and the response data.
                                final BidPrice bidPrice = BidParamBuilder.buildBidPrice(config, prebidResponseData);
                                // Locale.US keeps a dot as the decimal separator whatever the
                                // device locale is, and %.2f rounds to two places, so a price of
                                // 1.256 yields the keyword "smaato_cpm:1.26".
                                final UBBid ubBid = new UBBid(
                                        bidPrice.price,
                                        String.format(Locale.US, "smaato_cpm:%.2f", bidPrice.price)
                                );
                                listener.onPrebidResult(ubBid, null);
                            });

                    Objects.onNotNull(result.right(),
                            prebidError -> {
                                final ApiPrebidLoader.Error loaderError = prebidError.error;
                                final PrebidRequest request = prebidError.prebidRequest;
                                // The configuration is looked up again for the failed request's
                                // publisher, because the error sampling rates and the bid timeout
                                // come from it.
                                final Configuration c = reportFactory.configurationProvider.getConfiguration(request.publisherId);
                                final Report report;
                                switch (loaderError) {
                                    case TIMEOUT: {
                                        // Timeout reports use the request-timeout sampling rate
                                        // and also record the configured bid timeout, so a report
                                        // shows the limit that was exceeded.
                                        final int errorSampleRate = c.getErrorLoggingRate().getRequestTimeout();
                                        // Each report joins the request's common parameters with
                                        // the error-specific ones, and the same sample rate is
                                        // passed to the Report itself.
                                        report = new Report(Lists.of(
                                                reportFactory.createCommonParams(request),
                                                Lists.of(new Param.ErrorType("HB_AD_TIMEOUT"),
                                                        new Param.SampleRate(errorSampleRate),
                                                        new Param.ConfiguredTimeout(c.getBidTimeoutMillis()))
                                        ), errorSampleRate);
                                        break;
                                    }
                                    case INVALID_RESPONSE: {
                                        final int errorSampleRate = c.getErrorLoggingRate().getAdResponse();
                                        report = new Report(Lists.of(
                                                reportFactory.createCommonParams(request),
                                                Lists.of(new Param.ErrorType("HB_AD_INVALID_RESPONSE"),
                                                        new Param.SampleRate(errorSampleRate))
                                        ), errorSampleRate);
                                        break;
                                    }
                                    // A missing ad is an ordinary outcome, so it sends an empty
                                    // report while the listener still receives the mapped error.
                                    case NO_AD:
                                        report = Report.EMPTY;
                                        break;
                                    // Any other loader error is logged locally and produces an
                                    // empty report instead of a sampled one.
                                    default: {
                                        final String msg = String.format("Cannot create error report: unexpected %s: %s",
                                                Error.class.getSimpleName(),
                                                loaderError);
                                        reportFactory.logger.error(LogDomain.UNIFIED_BIDDING, msg);
                                        report = Report.EMPTY;
                                    }
                                }
                                // The report is handed to the error reporter before the listener
                                // is notified, and the listener always receives null as the bid on
                                // this path.
                                errorReporter.report(report);
                                listener.onPrebidResult(null, UBBidRequestErrorMapper.map(prebidError));
                            });
                });
    }

    /**
     * Both paths in requestPrebid pass exactly one non-null argument: a bid on success, or an
     * error on failure or when there is no capacity.
     */
    public interface PrebidListener {
        void onPrebidResult(@Nullable UBBid result, @Nullable UBBidRequestError error);
    }
}
