/*
 * Dependency-injection factory that returns a new ImpConfig on each call, with bid floor 0, USD
 * currency, and the Site presenter and video resolvers that choose the banner and video builders.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;

final class ImpClassFactory implements ClassFactory<ImpConfig> {

    private static final ImpClassFactory INSTANCE = new ImpClassFactory();

    private ImpClassFactory() {
    }

    @Override
    public final ImpConfig get(DiConstructor diConstructor) {
        return new ImpConfig(0, "USD", new Site.PresenterImpResolver(), new Site.VideoImpResolver());
    }

    public static ClassFactory<ImpConfig> getInstance() {
        return INSTANCE;
    }
}
