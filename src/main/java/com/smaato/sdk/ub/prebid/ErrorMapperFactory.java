/*
 * DI factory that hands out a new NetworkErrorMapper on every request, ignoring the DiConstructor;
 * the factory itself is one shared stateless instance, reached through getInstance.
 */
package com.smaato.sdk.ub.prebid;

import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;

final class ErrorMapperFactory implements ClassFactory<NetworkErrorMapper> {

    private static final ErrorMapperFactory INSTANCE = new ErrorMapperFactory();

    private ErrorMapperFactory() {
    }

    @Override
    public final NetworkErrorMapper get(DiConstructor diConstructor) {
        return new NetworkErrorMapper();
    }

    public static ClassFactory<NetworkErrorMapper> getInstance() {
        return INSTANCE;
    }
}
