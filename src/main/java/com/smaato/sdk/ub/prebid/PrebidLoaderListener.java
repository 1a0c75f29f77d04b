/*
 * Handles network results for PrebidLoader tasks, and each callback first looks up the pending
 * entry for the finished task, doing nothing if none remains. A success is parsed and checked, its
 * ad response is cached under the ad type key, the entry is removed and the callback gets the bid.
 * Parsing or validation problems and network errors all go through notifyFailure, which removes
 * the entry and passes a PrebidFailureResult.
 */
package com.smaato.sdk.ub.prebid;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.Task;
import com.smaato.sdk.core.ad.AdResponseCacheEntry;
import com.smaato.sdk.core.network.NetworkClient;
import com.smaato.sdk.core.network.NetworkResponse;
import com.smaato.sdk.core.network.execution.NetworkLayerException;
import com.smaato.sdk.core.util.Either;
import com.smaato.sdk.core.util.collections.Maps;
import com.smaato.sdk.ub.prebid.api.PrebidResponseMapper;
import com.smaato.sdk.ub.prebid.api.model.response.Bid;
import com.smaato.sdk.ub.prebid.api.model.response.BidResponse;
import com.smaato.sdk.ub.prebid.api.model.response.SeatBid;

import java.util.Map;

final class PrebidLoaderListener implements NetworkClient.Listener {

    /**
     * The loader that created this listener; the listener works directly on that loader's
     * package-visible fields.
     */
    private PrebidLoader loader;

    PrebidLoaderListener(PrebidLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onRequestSuccess(@NonNull NetworkClient networkClient, @NonNull Task task, @NonNull NetworkResponse response) {

        // Matches by task identity, so a response for a task whose entry was already removed is
        // ignored.
        Map.Entry<String, PrebidLoader.PendingRequest> entry = Maps.firstMatchedEntry(
                this.loader.pendingRequests,
                TaskMatchPredicate.forTask(task)
        );

        if (entry == null) {
            return;
        }

        PrebidLoader.PendingRequest pendingRequest = entry.getValue();

        // Read from the entry, so if load replaced the parameters while the task ran, the response
        // carries the newer ones.
        PrebidBidParams request = pendingRequest.request;

        try {
            PrebidResponseMapper.MappedAdResponse mappedAdResponse = this.loader.responseParser.mapResponse(response);

            BidResponse bidResponse = mappedAdResponse.bidResponse;

            if (bidResponse.seatBids.isEmpty()) {
                throw new PrebidResponseException("Cannot build Prebid Response object. Seatbid array is empty");
            }

            // Only the first seat bid and its first bid are used; further bids are ignored.
            SeatBid seatBid = bidResponse.seatBids.get(0);

            if (seatBid.bids.isEmpty()) {
                throw new PrebidResponseException("Cannot build Prebid Response object. Bid array is empty");
            }


            Bid bid = seatBid.bids.get(0);
            PrebidBidResponse prebidBidResponse = new PrebidBidResponse(
                    request,
                    bidResponse.id,
                    bid.price,
                    bid.markup,
                    bidResponse.currency,
                    bidResponse.bidId
            );

            // A zero price passes; only negative prices are rejected as invalid.
            if (prebidBidResponse.price < 0) {
                throw new PrebidResponseException(String
                        .format("Unexpected Prebid price taskRequestHolder: %s", prebidBidResponse.price));
            }

            String key = request.adTypeStrategy.getUniqueKeyForType();

            // Cached before the entry is removed and before the callback runs, so the callback can
            // already find the ad response under the same key, stamped with the request's
            // timestamp.
            this.loader.responseCache.save(key, new AdResponseCacheEntry(mappedAdResponse.adResponse, request.timestamp));
            this.loader.pendingRequests.remove(key);
            pendingRequest.callback.onResult(Either.left(prebidBidResponse));
        } catch (PrebidResponseException | PrebidResponseMapper.ResponseMappingException e) {
            this.notifyFailure(
                    pendingRequest,
                    new PrebidException(PrebidLoader.PrebidErrorType.INVALID_RESPONSE,
                            "Failed to load a prebid: Invalid response or taskRequestHolder", e)
            );
        }
    }

    @Override
    public final void onRequestError(@NonNull NetworkClient networkClient, @NonNull Task task, @NonNull NetworkLayerException exception) {
        // The lookup here uses TaskIdentityPredicate rather than the TaskMatchPredicate used on
        // success.
        Map.Entry<String, PrebidLoader.PendingRequest> entry = Maps.firstMatchedEntry(this.loader.pendingRequests,
                TaskIdentityPredicate.forTask(task));
        if (entry == null) {
            return;
        }
        PrebidLoader.PendingRequest taskRequestHolder = entry.getValue();
        // The network error type goes through the loader's NetworkErrorMapper; a type the mapper
        // does not list makes mapError throw instead of notifying.
        this.notifyFailure(taskRequestHolder,
                new PrebidException(loader.errorMapper.mapError(exception.getErrorType()),
                        "Failed to load a prebid: problems with connection to the server", exception));
    }

    private void notifyFailure(@NonNull PrebidLoader.PendingRequest pendingRequest, @NonNull PrebidException error) {
        PrebidBidParams request = pendingRequest.request;

        // Recomputes the key from the request; it matches the entry's key because load stores each
        // entry under its request's ad type key.
        String key = request.adTypeStrategy.getUniqueKeyForType();
        this.loader.pendingRequests.remove(key);
        pendingRequest.callback.onResult(Either.right(new PrebidFailureResult(request, error)));
    }
}
