/*
 * Resolves a weakly held PrebidListener and passes it a bid and error result; performRequest uses
 * it as the last callback step, after removing the listener's pending entry.
 */
package com.smaato.sdk.ub;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.fi.Consumer;

import java.lang.ref.WeakReference;

final class WeakListenerErrorConsumer implements Consumer<WeakReference<UnifiedBidding.PrebidListener>> {

    private final UBBid bid;
    private final UBBidRequestError error;

    private WeakListenerErrorConsumer(UBBid bid, UBBidRequestError error) {
        this.bid = bid;
        this.error = error;
    }

    @Override
    public void accept(WeakReference<UnifiedBidding.PrebidListener> weakReference) {
        // get() returns null once the listener has been garbage collected; the result is then
        // dropped instead of delivered.
        final UnifiedBidding.PrebidListener prebidListener = weakReference.get();
        Objects.onNotNull(prebidListener, PrebidResultConsumer.create(
                bid,
                error));
    }

    public static Consumer<WeakReference<UnifiedBidding.PrebidListener>> create(UBBid bid, UBBidRequestError error) {
        return new WeakListenerErrorConsumer(bid, error);
    }
}
