/*
 * Holder with final public fields that callers read directly; the bid list is null-checked at
 * construction, while the seat may be null.
 */
package com.smaato.sdk.ub.prebid.api.model.response;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.Objects;

import java.util.List;

/**
 * The bids of one seat of a prebid response.
 */
public final class Seatbid {

    @NonNull
    public final List<Bid> bid;
    @Nullable
    public final String seat;

    public Seatbid(@NonNull List<Bid> bid, @Nullable String seat) {
        this.bid = Objects.requireNonNull(bid);
        this.seat = seat;
    }
}
