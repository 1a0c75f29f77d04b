/*
 * Groups the bids of one seat. The bid list is required and stored as the same reference, without
 * immutable wrapping, while the seat name may be null.
 */
package com.smaato.sdk.ub.prebid.api.model.response;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Objects;

public final class SeatBid
{
    @Nullable
    private String seat;
    @NonNull
    public final List<Bid> bids;
    
    public SeatBid(@NonNull final List<Bid> bids, @Nullable final String seat) {
        this.bids = Objects.requireNonNull(bids);
        this.seat = seat;
    }
}
