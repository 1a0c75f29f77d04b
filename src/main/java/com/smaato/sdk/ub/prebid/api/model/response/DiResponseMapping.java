/*
 * Builds the dependency registry for the prebid response mapping chain. ApiPrebidResponseMapper
 * uses a PrebidResponseMapper, which uses a SeatbidMapper, which turns each bid through a
 * BidMapper, so a raw response is parsed top-down through these mappers.
 */
package com.smaato.sdk.ub.prebid.api.model.response;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.api.ExpirationTimestampFactory;
import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.log.DiLogLayer;
import com.smaato.sdk.core.util.CurrentTimeProvider;
import com.smaato.sdk.core.util.HeaderUtils;
import com.smaato.sdk.ub.prebid.api.ApiPrebidResponseMapper;

public final class DiResponseMapping {

    private DiResponseMapping() {
    }

    @NonNull
    public static DiRegistry createRegistry() {
        return DiRegistry.of(diR -> {

            // The logger, header, expiration and time dependencies are not registered in this
            // registry, so the container that di resolves from has to provide them.
            diR.registerFactory(ApiPrebidResponseMapper.class,
                    di -> new ApiPrebidResponseMapper(
                            DiLogLayer.getLoggerFrom(di),
                            di.get(HeaderUtils.class),
                            di.get(ExpirationTimestampFactory.class),
                            di.get(PrebidResponseMapper.class),
                            di.get(CurrentTimeProvider.class)));

            diR.registerFactory(PrebidResponseMapper.class,
                    di -> new PrebidResponseMapper(di.get(SeatbidMapper.class)));

            // A new BidMapper is passed directly instead of the registered one; BidMapper keeps no
            // state, so both parse bids the same way.
            diR.registerFactory(SeatbidMapper.class,
                    di -> new SeatbidMapper(new BidMapper()));

            diR.registerFactory(BidMapper.class,
                    di -> new BidMapper());
        });
    }
}
