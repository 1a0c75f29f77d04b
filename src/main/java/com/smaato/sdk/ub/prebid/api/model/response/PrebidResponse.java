/*
 * Holds a parsed prebid response. The id, currency and seat bid list are required and checked in
 * the constructor, while bidId and nbr may be null.
 */
package com.smaato.sdk.ub.prebid.api.model.response;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.collections.Lists;

import java.util.List;

public class PrebidResponse {

    @NonNull
    public final String id;

    @NonNull
    public final List<Seatbid> seatbid;

    @NonNull
    public final String cur;

    @Nullable
    public final String bidId;

    @Nullable
    public final String nbr;

    public PrebidResponse(@NonNull String id,
                          @NonNull List<Seatbid> seatbid,
                          @NonNull String cur,
                          @Nullable String bidId,
                          @Nullable String nbr) {
        // A null id, seat bid list or currency throws right here, so a half-built response never
        // exists.
        this.id = Objects.requireNonNull(id);
        // Kept as an immutable list, so callers cannot change the seat bids through this field.
        this.seatbid = Lists.toImmutableList(Objects.requireNonNull(seatbid));
        this.cur = Objects.requireNonNull(cur);
        this.bidId = bidId;
        this.nbr = nbr;
    }
}
