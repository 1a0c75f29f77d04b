/*
 * Forwards a fixed bid and error pair to whichever PrebidListener it is applied to;
 * WeakListenerErrorConsumer applies it once its weak reference yields a live listener.
 */
package com.smaato.sdk.ub;

import com.smaato.sdk.core.util.fi.Consumer;

final class PrebidResultConsumer implements Consumer<UnifiedBidding.PrebidListener> {

    private final UBBid bid;
    private final UBBidRequestError error;

    private PrebidResultConsumer(UBBid bid, UBBidRequestError error) {
        this.bid = bid;
        this.error = error;
    }

    /**
     * Both values are passed unchanged, including null ones.
     */
    @Override
    public void accept(UnifiedBidding.PrebidListener prebidListener) {
        prebidListener.onPrebidResult(
                bid,
                error
        );
    }

    public static Consumer<UnifiedBidding.PrebidListener> create(UBBid bid, UBBidRequestError error) {
        return new PrebidResultConsumer(bid, error);
    }
}
