/*
 * Dependency-injection factory that creates a new UserDataMapper on each call from the injected
 * SomaGdprDataSource and CurrentTimeProvider. Its single shared instance holds no state, so
 * getInstance can hand it to any registry.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.core.gdpr.SomaGdprDataSource;
import com.smaato.sdk.core.util.CurrentTimeProvider;

final class GdprTimeFactory implements ClassFactory<UserDataMapper> {

    private static final GdprTimeFactory INSTANCE = new GdprTimeFactory();

    private GdprTimeFactory() {
    }

    @Override
    public final UserDataMapper get(DiConstructor diConstructor) {
        return new UserDataMapper(
                diConstructor.get(SomaGdprDataSource.class),
                diConstructor.get(CurrentTimeProvider.class)
        );
    }

    public static ClassFactory<UserDataMapper> getInstance() {
        return INSTANCE;
    }
}
