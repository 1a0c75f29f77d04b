/*
 * Singleton DI factory that builds a new SeatBidParser on each call. It passes in a freshly made
 * BidParser directly, so the BidParser registered in the container is not used here.
 */
package com.smaato.sdk.ub.prebid.api.model.response;

import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;

final class SeatBidParserFactory implements ClassFactory {
    private static final SeatBidParserFactory instance = new SeatBidParserFactory();

    private SeatBidParserFactory() {
    }

    public static ClassFactory getInstance() {
        return instance;
    }

    @Override
    public Object get(DiConstructor diConstructor) {
        return new SeatBidParser(new BidParser());
    }
}
