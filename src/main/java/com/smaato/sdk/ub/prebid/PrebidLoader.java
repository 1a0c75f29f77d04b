/*
 * Sends prebid bid requests over a NetworkClient and keeps at most one request in flight per ad
 * type. load records each started task in pendingRequests under the ad type's unique key. The
 * listener installed on the client in the constructor finds the entry for a finished task, caches
 * a successful ad response and removes the entry. It then calls the entry's callback with either
 * the bid or a failure. A second load for the same key while one is pending reuses the running
 * task.
 */
package com.smaato.sdk.ub.prebid;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.Task;
import com.smaato.sdk.core.ad.ApiAdResponseCache;
import com.smaato.sdk.core.network.NetworkClient;
import com.smaato.sdk.core.util.Either;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.ub.config.AdUnitConfig;
import com.smaato.sdk.ub.prebid.api.PrebidResponseMapper;
import com.smaato.sdk.ub.prebid.api.model.request.BidRequest;
import com.smaato.sdk.ub.prebid.api.model.request.BidRequestBuilder;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

/**
 * Prebid API loader
 */
class PrebidLoader {

    /**
     * Left holds the parsed bid; right holds the failed request and its error.
     */
    interface ResultCallback {
        void onResult(@NonNull Either<PrebidBidResponse, PrebidFailureResult> result);
    }

    @NonNull
    private final String endpoint;

    @NonNull
    private final NetworkClient networkClient;

    @NonNull
    final PrebidResponseMapper responseParser;

    @NonNull
    final ApiAdResponseCache responseCache;

    @NonNull
    private final BidRequestBuilder requestBuilder;

    /**
     * Built with this loader so the listener can reach its pending map, parser, cache and error
     * mapper.
     */
    @NonNull
    private final NetworkClient.Listener listener = new PrebidLoaderListener(this);

    /**
     * Keyed by the ad type's unique key and wrapped in a synchronized map in the constructor,
     * since both load and the listener add and remove entries.
     */
    @NonNull
    final Map<String, PendingRequest> pendingRequests;

    @NonNull
    final NetworkErrorMapper errorMapper;

    /**
     * Links a running network task to the parameters and callback that its result will be
     * delivered with.
     */
    final class PendingRequest {

        @NonNull
        final Task task;

        @NonNull
        final PrebidBidParams request;

        @NonNull
        final ResultCallback callback;

        PendingRequest(
                @NonNull final Task task,
                @NonNull final PrebidBidParams request,
                @NonNull final ResultCallback callback
        ) {
            this.task = Objects.requireNonNull(task);
            this.request = Objects.requireNonNull(request);
            this.callback = Objects.requireNonNull(callback);
        }
    }

    PrebidLoader(
            @NonNull final String endpoint,
            @NonNull final NetworkClient networkClient,
            @NonNull final BidRequestBuilder requestBuilder,
            @NonNull final PrebidResponseMapper responseParser,
            @NonNull final ApiAdResponseCache responseCache,
            @NonNull Map<String, PendingRequest> pendingRequests,
            @NonNull NetworkErrorMapper errorMapper
    ) {
        this.endpoint = Objects.requireNonNull(endpoint);
        this.networkClient = Objects.requireNonNull(networkClient);
        this.requestBuilder = Objects.requireNonNull(requestBuilder);
        this.responseParser = Objects.requireNonNull(responseParser);
        this.responseCache = Objects.requireNonNull(responseCache);
        // The caller's map is wrapped as a view, not copied, so only access through this field
        // goes through the lock.
        this.pendingRequests = Collections.synchronizedMap(Objects.requireNonNull(pendingRequests));
        this.errorMapper = Objects.requireNonNull(errorMapper);
        // Installs the listener that receives the outcome of tasks performed by this client.
        networkClient.setListener(this.listener);
    }

    /**
     * Performs a request to the Prebid server; the listener saves a successful response to the ad cache.
     * If a request for the same ad type is still pending, only its request and callback are replaced.
     */
    final void load(
            PrebidBidParams request,
            AdUnitConfig adUnitConfig,
            ResultCallback callback) {

        Objects.requireNonNull(request);
        Objects.requireNonNull(adUnitConfig);
        Objects.requireNonNull(callback);

        final String cacheKey = request.adTypeStrategy.getUniqueKeyForType();

        final PendingRequest taskRequestHolder = pendingRequests.get(cacheKey);
        // While a request for this ad type is in flight, no new network call is made. The entry
        // keeps the old task but takes the new parameters and callback, so the earlier callback is
        // never called and the response is built with the newer parameters.
        if (taskRequestHolder != null) {
            //Override old callback
            pendingRequests.put(cacheKey, new PendingRequest(taskRequestHolder.task, request, callback));
            return;
        }
        Task task = networkClient.performNetworkRequest(this.buildRequest(request, adUnitConfig), null);
        // Registered before start so the listener can find the entry even if the task finishes at
        // once.
        pendingRequests.put(cacheKey, new PendingRequest(task, request, callback));
        task.start();
    }

    @NonNull
    private PrebidNetworkRequest buildRequest(@NonNull PrebidBidParams request, @NonNull AdUnitConfig adUnitConfig) {
        BidRequest bidRequest = this.requestBuilder.buildBidRequest(request, adUnitConfig);
        byte[] data;
        try {
            // The bid request is serialized to JSON text and sent as UTF-8 bytes; the Java
            // platform always supports UTF-8, so the catch only satisfies the checked exception.
            data = bidRequest.toJson().toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        // The request id travels with the request, and the ad unit's timeout is narrowed to int
        // for the network layer.
        return new PrebidNetworkRequest(this.endpoint, data, bidRequest.requestId, (int)adUnitConfig.getTimeout());
    }

    /**
     * Classifies failed prebids. NetworkErrorMapper produces the last four from network errors,
     * and the listener uses INVALID_RESPONSE for responses it rejects.
     */
    public enum PrebidErrorType {
        INVALID_RESPONSE,
        NETWORK,
        NO_CONNECTION,
        TIMEOUT,
        CANCELLED
    }
}
