/*
 * Acts as the DI factory for AdRequestFactory: each get call resolves the Application and hands
 * its package name to a new AdRequestFactory.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import android.app.Application;

import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;

final class AppBundleFactory implements ClassFactory<AdRequestFactory> {

    private static final AppBundleFactory INSTANCE = new AppBundleFactory();

    /**
     * The private constructor leaves INSTANCE as the only object, and getInstance returns it for
     * DiRegistrar to register.
     */
    private AppBundleFactory() {
    }

    /**
     * The bundle identifier is the package name of the Application resolved through DI.
     */
    @Override
    public final AdRequestFactory get(DiConstructor diConstructor) {
        return new AdRequestFactory(diConstructor.get(Application.class).getPackageName());
    }

    public static ClassFactory<AdRequestFactory> getInstance() {
        return INSTANCE;
    }
}
