/*
 * Prepares one prebid exchange. It builds the network request from a PrebidRequest and the
 * configuration, and turns a mapped response into PrebidResponseData. Network failures and mapping
 * failures are folded into the one Error enum. The client, the response mapper and the error
 * mapper are package-visible fields for the code that runs the request.
 */
package com.smaato.sdk.ub.prebid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.network.NetworkClient;
import com.smaato.sdk.core.network.NetworkRequest;
import com.smaato.sdk.core.util.Either;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.fi.Function;
import com.smaato.sdk.ub.config.Configuration;
import com.smaato.sdk.ub.prebid.api.ApiPrebidResponse;
import com.smaato.sdk.ub.prebid.api.ApiPrebidResponseMapper;
import com.smaato.sdk.ub.prebid.api.model.request.PrebidRequestData;
import com.smaato.sdk.ub.prebid.api.model.request.PrebidRequestMapper;
import com.smaato.sdk.ub.prebid.api.model.response.Bid;
import com.smaato.sdk.ub.prebid.api.model.response.PrebidResponse;

import java.nio.charset.StandardCharsets;

/**
 * Sends one prebid request built from a {@link PrebidRequest} and maps its answer; the registry
 * that runs it sets the client's listener.
 */
final class ApiPrebidLoader {

    /**
     * The single set of failure kinds reported to Listener. The constructor's errorMapper depends
     * on these names.
     */
    enum Error {
        NO_AD,
        INVALID_RESPONSE,
        BAD_REQUEST,
        TIMEOUT,
        NO_CONNECTION,
        NETWORK,
        CANCELLED,
        CACHE_LIMIT_REACHED
    }

    /**
     * Told of the response, or of why there is none.
     */
    interface Listener {
        void onResult(@NonNull Either<PrebidResponseData, PrebidError> result);
    }

    @NonNull
    private final String url;
    @NonNull
    final NetworkClient networkClient;
    @NonNull
    private final PrebidRequestMapper prebidRequestMapper;
    @NonNull
    final ApiPrebidResponseMapper apiPrebidResponseMapper;
    @NonNull
    final Function<NetworkClient.Error, Error> errorMapper;
    @Nullable
    NetworkClient.Listener networkClientListener;

    ApiPrebidLoader(@NonNull String url, @NonNull NetworkClient networkClient,
                    @NonNull PrebidRequestMapper prebidRequestMapper,
                    @NonNull ApiPrebidResponseMapper apiPrebidResponseMapper,
                    @NonNull NetworkErrorMapper networkErrorMapper) {
        this.url = Objects.requireNonNull(url);
        this.networkClient = Objects.requireNonNull(networkClient);
        this.prebidRequestMapper = Objects.requireNonNull(prebidRequestMapper);
        this.apiPrebidResponseMapper = Objects.requireNonNull(apiPrebidResponseMapper);
        // Converts by name. Each result of the network error mapper must share its name with a
        // constant of Error, or Error.valueOf throws IllegalArgumentException when that failure is
        // mapped.
        this.errorMapper = error -> Error.valueOf(networkErrorMapper.apply(error).name());
    }

    @NonNull
    NetworkRequest buildNetworkRequest(@NonNull PrebidRequest request, @NonNull Configuration configuration) {
        // The request mapper merges the request with the configuration. data.id goes into the
        // network request next to the UTF-8 JSON body, so the request carries its id.
        final PrebidRequestData data = prebidRequestMapper.map(request, configuration);
        // The long bid timeout is cast to int, which keeps only its low 32 bits. The timeout
        // therefore has to stay at or below Integer.MAX_VALUE, about 24.8 days in milliseconds.
        return new PrebidNetworkRequest(url, data.toJson().toString().getBytes(StandardCharsets.UTF_8), data.id,
                (int) configuration.getBidTimeoutMillis());
    }

    /**
     * The first bid of the first seat.
     *
     * @throws PrebidResponseException when there is no bid
     */
    @NonNull
    static PrebidResponseData buildPrebidResponseData(@NonNull PrebidRequest request,
                                                      @NonNull ApiPrebidResponse response) throws PrebidResponseException {
        final PrebidResponse prebidResponse = response.prebidResponse;
        // Both checks are needed, because the seat list may be empty or its first seat may hold no
        // bids. Seats after the first are never looked at, even when they hold bids.
        if (prebidResponse.seatbid.isEmpty() || prebidResponse.seatbid.get(0).bid.isEmpty()) {
            throw new PrebidResponseException("Prebid response holds no bid");
        }
        final Bid bid = prebidResponse.seatbid.get(0).bid.get(0);
        // Price and markup come from the chosen bid, while id, currency and bidId come from the
        // response as a whole.
        return new PrebidResponseData(request, response, prebidResponse.id, bid.price, bid.markup,
                prebidResponse.cur, prebidResponse.bidId);
    }

    @NonNull
    static Error mapMappingException(@NonNull ApiPrebidResponseMapper.MappingException exception) {
        // Only NO_AD and BAD_REQUEST keep their meaning. Every other mapping failure type becomes
        // INVALID_RESPONSE.
        switch (exception.type) {
            case NO_AD:
                return Error.NO_AD;
            case BAD_REQUEST:
                return Error.BAD_REQUEST;
            default:
                return Error.INVALID_RESPONSE;
        }
    }
}
