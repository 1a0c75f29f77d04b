package com.smaato.sdk.ub.prebid;

/**
 * A bid's price after the partner's adjustment and the rounding to the price granularity.
 */
final class BidPrice {

    final float price;

    BidPrice(double price) {
        this.price = (float) price;
    }
}
