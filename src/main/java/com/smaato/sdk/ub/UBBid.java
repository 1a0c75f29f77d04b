/*
 * Immutable bid result passed to PrebidListener, holding the bid price and a prebid keyword that
 * must not be null.
 */
package com.smaato.sdk.ub;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;

public class UBBid {
    public final float bidPrice;
    @NonNull
    public final String mopubPrebidKeyword;

    public UBBid(float bidPrice, @NonNull String mopubPrebidKeyword) {
        this.bidPrice = bidPrice;
        this.mopubPrebidKeyword = Objects.requireNonNull(mopubPrebidKeyword);
    }
}
