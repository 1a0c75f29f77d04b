/*
 * Holds one parsed response. The id, seat bids and currency must be non-null and are checked with
 * requireNonNull, so a null fails at construction. The bid id and no-bid reason are optional.
 */
package com.smaato.sdk.ub.prebid.api.model.response;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.collections.Lists;

import java.util.List;
import java.util.Objects;

public final class BidResponse
{
    @NonNull
    public final String currency;
    @NonNull
    public final String id;
    @NonNull
    public final List<SeatBid> seatBids;
    @Nullable
    public final String bidId;
    /**
     * Kept as a string and has no public accessor in this class.
     */
    @Nullable
    private String noBidReason;
    
    public BidResponse(@NonNull final String id, @NonNull final List<SeatBid> seatBids, @NonNull final String currency, @Nullable final String bidId, @Nullable final String nbr) {
        this.id = Objects.requireNonNull(id);
        // The seat bid list is wrapped immutably, unlike SeatBid's own bid list.
        this.seatBids = Lists.toImmutableList(Objects.requireNonNull(seatBids));
        this.currency = Objects.requireNonNull(currency);
        this.bidId = bidId;
        this.noBidReason = nbr;
    }
}
