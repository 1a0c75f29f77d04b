/*
 * Declares how the ad layer's objects are built when the DI container resolves them. Most entries
 * are singletons shared by every caller. AdLoader is the exception and is built anew on each
 * lookup, and AdRepository keeps a supplier that resolves a loader again each time it needs one.
 * The static getters wrap the container's lookups by class or by name.
 */
package com.smaato.sdk.core.ad;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.ErrorReporting;
import com.smaato.sdk.core.api.ApiConnector;
import com.smaato.sdk.core.api.ExpirationTimestampFactory;
import com.smaato.sdk.core.config.ConfigurationRepository;
import com.smaato.sdk.core.datacollector.DataCollector;
import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.framework.ModuleInterface;
import com.smaato.sdk.core.gdpr.SomaGdprDataSource;
import com.smaato.sdk.core.log.DiLogLayer;
import com.smaato.sdk.core.network.NetworkClient;
import com.smaato.sdk.core.repository.AdRepository;
import com.smaato.sdk.core.repository.MultipleAdPresenterCache;
import com.smaato.sdk.core.repository.RawDataStrategyFactory;
import com.smaato.sdk.core.util.CurrentTimeProvider;
import com.smaato.sdk.core.util.HeaderUtils;
import com.smaato.sdk.core.util.PermissionChecker;

/**
 * The ad layer of the SDK's DI container: ad loaders, the ad repository, the response cache
 * shared with unified bidding, and the pieces of the ad request and response. It needs the log and
 * network layers and the initialised modules of {@code SmaatoSdk}.
 */
public final class DiAdLayer {

    /**
     * Name under which SmaatoSdk registers the initialised modules, as an unmodifiable
     * {@code Iterable<ModuleInterface>}; each module's AdLoaderPlugin is registered under its
     * moduleDiName().
     */
    public static final String MODULE_INTERFACES = "ModuleInterfaces";

    private DiAdLayer() {
    }

    @NonNull
    public static DiRegistry createRegistry() {
        return DiRegistry.of(registry -> {
            // These entries are registered as singletons, so the ExpirationTimestampFactory and
            // every AdLoader read the same CurrentTimeProvider.
            registry.registerSingletonFactory(CurrentTimeProvider.class, di -> new CurrentTimeProvider());
            registry.registerSingletonFactory(HeaderUtils.class, di -> new HeaderUtils());
            registry.registerSingletonFactory(ExpirationTimestampFactory.class, di ->
                    new ExpirationTimestampFactory(di.get(CurrentTimeProvider.class)));
            // One ApiAdResponseCache per container: every AdLoader gets this same instance rather
            // than its own.
            registry.registerSingletonFactory(ApiAdResponseCache.class, di -> new ApiAdResponseCache());
            registry.registerSingletonFactory(ConfigurationRepository.class, di -> new ConfigurationRepository());
            registry.registerSingletonFactory(AdPresenterNameShaper.class, di -> new AdPresenterNameShaper());
            registry.registerSingletonFactory(UserInfoProvider.class, di -> new UserInfoProvider());
            // The bound method reference resolves the UserInfoProvider once, when the supplier is
            // built. Each get() then calls buildUserInfo again and so reads SmaatoSdk's values at
            // that moment.
            registry.registerSingletonFactory(UserInfoSupplier.class, di -> di.get(UserInfoProvider.class)::buildUserInfo);
            // Registered with registerFactory rather than as a singleton, so each lookup builds a
            // new AdLoader with its own ApiConnector. The logger, network client, cache, data
            // collector and GDPR source still come from the container.
            registry.registerFactory(AdLoader.class, di -> new AdLoader(
                    DiLogLayer.getLoggerFrom(di),
                    getModuleInterfacesFrom(di),
                    module -> tryGetOrNull(di, module.moduleDiName(), AdLoaderPlugin.class),
                    new ApiConnector(DiLogLayer.getLoggerFrom(di), di.get(NetworkClient.class), di.get(HeaderUtils.class),
                            di.get(ExpirationTimestampFactory.class), di.get(CurrentTimeProvider.class)),
                    di.get(ApiAdResponseCache.class),
                    new RawDataStrategyFactory(),
                    di.get(DataCollector.class),
                    di.get(SomaGdprDataSource.class),
                    di.getOrNull(null, ErrorReporting.class)));
            // Context and NetworkClient are not registered in this layer, so resolving these
            // factories needs a registry that supplies them.
            registry.registerSingletonFactory(DataCollector.class, di ->
                    new DataCollector(di.get(Context.class), new PermissionChecker(di.get(Context.class))));
            registry.registerSingletonFactory(SomaGdprDataSource.class, di -> new SomaGdprDataSource(
                    PreferenceManager.getDefaultSharedPreferences(di.get(Context.class)), di.get(DataCollector.class)));
            registry.registerSingletonFactory(AdRepository.class, di -> new AdRepository(
                    DiLogLayer.getLoggerFrom(di),
                    new MultipleAdPresenterCache(di.get(ConfigurationRepository.class)),
                    () -> getNewAdLoaderFrom(di)));
        });
    }

    /**
     * The initialised modules.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public static Iterable<ModuleInterface> getModuleInterfacesFrom(@NonNull DiConstructor diConstructor) {
        // Raw Iterable lookup with an unchecked cast; an element that is not a ModuleInterface
        // would fail only when it is iterated.
        return diConstructor.get(MODULE_INTERFACES, Iterable.class);
    }

    @NonNull
    public static UserInfoProvider getUserInfoFactoryFrom(@NonNull DiConstructor diConstructor) {
        return diConstructor.get(UserInfoProvider.class);
    }

    /**
     * A new loader on each call.
     */
    @NonNull
    public static AdLoader getNewAdLoaderFrom(@NonNull DiConstructor diConstructor) {
        return diConstructor.get(AdLoader.class);
    }

    /**
     * What is registered for the type under the name, or null.
     */
    @Nullable
    public static <T> T tryGetOrNull(@NonNull DiConstructor diConstructor, @NonNull String name, @NonNull Class<T> type) {
        return diConstructor.getOrNull(name, type);
    }
}
