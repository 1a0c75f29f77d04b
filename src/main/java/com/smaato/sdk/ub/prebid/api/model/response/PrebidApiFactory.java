/*
 * Singleton DI factory that builds a PrebidResponseMapper on each get call. Its logger, header
 * utils, expiration timestamp factory, BidResponseParser and current time provider all come from
 * the same container. Each of these must be resolvable there.
 */
package com.smaato.sdk.ub.prebid.api.model.response;

import com.smaato.sdk.core.api.ExpirationTimestampFactory;
import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.core.log.DiLogLayer;
import com.smaato.sdk.core.util.CurrentTimeProvider;
import com.smaato.sdk.core.util.HeaderUtils;
import com.smaato.sdk.ub.prebid.api.PrebidResponseMapper;

final class PrebidApiFactory implements ClassFactory {

    private static final PrebidApiFactory instance = new PrebidApiFactory();

    private PrebidApiFactory() {
    }

    public static ClassFactory getInstance() {
        return instance;
    }

    @Override
    public Object get(DiConstructor diConstructor) {
        // The arguments are positional, so their order must match the PrebidResponseMapper
        // constructor.
        return new PrebidResponseMapper(
                DiLogLayer.getLoggerFrom(diConstructor),
                diConstructor.get(HeaderUtils.class),
                diConstructor.get(ExpirationTimestampFactory.class),
                diConstructor.get(BidResponseParser.class),
                diConstructor.get(CurrentTimeProvider.class)
        );
    }
}
