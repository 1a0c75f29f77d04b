/*
 * Registers the response-side factories in a DiRegistry. The mapper depends on BidResponseParser,
 * which depends on SeatBidParser, so all three are registered together. BidParser is registered as
 * well, although SeatBidParserFactory builds its own BidParser rather than asking the container.
 */
package com.smaato.sdk.ub.prebid.api.model.response;

import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.ub.prebid.api.PrebidResponseMapper;

final class PrebidDiRegistrar implements Consumer<DiRegistry> {
    private static final PrebidDiRegistrar instance = new PrebidDiRegistrar();

    private PrebidDiRegistrar() {
    }

    public static Consumer<DiRegistry> getInstance() {
        return instance;
    }

    @Override
    public void accept(DiRegistry diRegistry) {
        diRegistry.registerFactory(PrebidResponseMapper.class, PrebidApiFactory.getInstance());
        diRegistry.registerFactory(BidResponseParser.class, BidResponseParserFactory.getInstance());
        diRegistry.registerFactory(SeatBidParser.class, SeatBidParserFactory.getInstance());
        diRegistry.registerFactory(BidParser.class, BidParserFactory.getInstance());
    }
}
