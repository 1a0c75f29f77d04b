/*
 * Registers the bid request model's class factories into a DiRegistry when accept runs;
 * Site.createRegistry passes this single instance to DiRegistry.of. Each factory is itself a
 * shared instance obtained through its getInstance.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.util.fi.Consumer;

/**
 * BidRequestBuilder's factory resolves UserDataMapper, AdRequestFactory, DeviceInfoProvider and
 * ImpConfig, and DeviceInfoProvider's factory resolves LocationProvider, all of which are
 * registered here.
 */
final class DiRegistrar implements Consumer<DiRegistry> {

    private static final DiRegistrar INSTANCE = new DiRegistrar();

    private DiRegistrar() {
    }

    @Override
    public final void accept(DiRegistry diRegistry) {
        diRegistry.registerFactory(BidRequestBuilder.class, RequestFactory.getInstance());
        diRegistry.registerFactory(ImpConfig.class, ImpClassFactory.getInstance());
        diRegistry.registerFactory(AdRequestFactory.class, AppBundleFactory.getInstance());
        diRegistry.registerFactory(DeviceInfoProvider.class, DeviceInfoFactory.getInstance());
        diRegistry.registerFactory(UserDataMapper.class, GdprTimeFactory.getInstance());
        // RewardedVideoBuilder is registered here through VideoFactory, while VideoImpResolver in
        // Site creates its instances directly with new.
        diRegistry.registerFactory(RewardedVideoBuilder.class, VideoFactory.getInstance());
        diRegistry.registerFactory(LocationProvider.class, LocationFactory.getInstance());
    }

    public static Consumer<DiRegistry> getInstance() {
        return INSTANCE;
    }
}
