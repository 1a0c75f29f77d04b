/*
 * Fills a DiRegistry with the rich media bindings: presenter builders for the interstitial and
 * banner formats under names from the shaper, the interstitial presenter function, and a
 * StateMachine factory under the appId name. RichMediaModule.registry hands it to DiRegistry.of.
 */
package com.smaato.sdk.richmedia.ad;

import android.support.annotation.NonNull;

import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.ad.AdPresenterBuilder;
import com.smaato.sdk.core.ad.AdPresenterNameShaper;
import com.smaato.sdk.core.ad.BannerAdPresenter;
import com.smaato.sdk.core.ad.InterstitialAdPresenter;
import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.util.StateMachine;
import com.smaato.sdk.core.util.fi.Consumer;

final class RegistryInitializer implements Consumer {

    @NonNull
    private final AdPresenterNameShaper shaper;
    @NonNull
    private final String appId;
    @NonNull
    private final String secret;

    private RegistryInitializer(@NonNull AdPresenterNameShaper shaper, @NonNull String appId, @NonNull String secret) {
        this.shaper = shaper;
        this.appId = appId;
        this.secret = secret;
    }

    /**
     * The element must be a DiRegistry. Both presenter builders are registered under the same
     * AdPresenterBuilder type and differ only in the shaped name, so the shaper's output for each
     * format decides which factory answers for it.
     */
    @Override
    public void accept(@NonNull Object elem) {
        final DiRegistry registry = (DiRegistry) elem;
        registry.registerFactory(
                shaper.shapeName(AdFormat.RICH_MEDIA, InterstitialAdPresenter.class),
                AdPresenterBuilder.class,
                PresenterClassFactory.create(appId, secret));
        // The banner factory receives only appId; secret is used by the interstitial presenter
        // factory alone.
        registry.registerFactory(
                shaper.shapeName(AdFormat.RICH_MEDIA, BannerAdPresenter.class),
                AdPresenterBuilder.class,
                BannerPresenterClassFactory.create(appId));
        registry.registerFactory(
                RichMediaModule.InterstitialPresenterFunction.class,
                InterstitialPresenterFunctionFactory.create(appId));
        // The StateMachine binding is named by appId, so lookups must use that same name to find
        // it.
        registry.registerFactory(appId, StateMachine.class, StateMachineFactory.create());
    }

    public static Consumer create(@NonNull AdPresenterNameShaper shaper, @NonNull String appId, @NonNull String secret) {
        return new RegistryInitializer(shaper, appId, secret);
    }
}
