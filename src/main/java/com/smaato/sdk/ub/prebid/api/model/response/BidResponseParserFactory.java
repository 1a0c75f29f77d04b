/*
 * Singleton DI factory that builds a new BidResponseParser on each call, taking the SeatBidParser
 * from the container. SeatBidParser must therefore be registered in the same registry.
 */
package com.smaato.sdk.ub.prebid.api.model.response;

import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;

final class BidResponseParserFactory implements ClassFactory {
    private static final BidResponseParserFactory instance = new BidResponseParserFactory();

    private BidResponseParserFactory() {
    }

    public static ClassFactory getInstance() {
        return instance;
    }

    @Override
    public Object get(DiConstructor diConstructor) {
        return new BidResponseParser(diConstructor.get(SeatBidParser.class));
    }
}
