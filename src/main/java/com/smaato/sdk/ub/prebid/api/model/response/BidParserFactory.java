/*
 * Singleton DI factory; each get call returns a new BidParser and uses nothing from the container.
 */
package com.smaato.sdk.ub.prebid.api.model.response;

import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;

final class BidParserFactory implements ClassFactory {
    private static final BidParserFactory instance = new BidParserFactory();

    private BidParserFactory() {
    }

    public static ClassFactory getInstance() {
        return instance;
    }

    @Override
    public Object get(DiConstructor diConstructor) {
        return new BidParser();
    }
}
