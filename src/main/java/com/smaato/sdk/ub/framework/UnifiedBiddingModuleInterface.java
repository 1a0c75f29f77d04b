/*
 * Selects which located SDK modules Unified Bidding may use and exposes a DI registry built from
 * them. init does its filtering once. It keeps only modules whose version equals this module's,
 * that report themselves initialised, and whose presenter interface is banner, interstitial or
 * rewarded, storing each one under that interface. moduleDiRegistry then turns the stored map into
 * a registry through ModuleMapInstaller, so init must run first or null is returned.
 */
package com.smaato.sdk.ub.framework;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.ad.BannerAdPresenter;
import com.smaato.sdk.core.ad.InterstitialAdPresenter;
import com.smaato.sdk.core.ad.RewardedAdPresenter;
import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.framework.ModuleInterface;
import com.smaato.sdk.core.framework.ServiceModuleInterface;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.collections.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * It will initiate DependencyRegistry for the Unified Bidding Module
 */
public class UnifiedBiddingModuleInterface implements ServiceModuleInterface {

    @NonNull
    private static final String LOG_TAG = "Smaato Unified Bidding";

    @NonNull
    private static final String MODULE_VERSION = "21.0.0";

    /**
     * The three presenter interfaces a module may serve to be accepted by init; a module serving
     * any other interface is skipped.
     */
    @NonNull
    private static final List<Class<? extends AdPresenter>> SUPPORTED_AD_PRESENTERS = Lists
            .toImmutableListOf(
                  BannerAdPresenter.class,
                  InterstitialAdPresenter.class,
                  RewardedAdPresenter.class
        );

    /**
     * Null until init completes; volatile so the unlocked checks in init and the read in
     * moduleDiRegistry see the map once it is published.
     */
    @Nullable
    private volatile Map<Class<? extends AdPresenter>, ModuleInterface> presenterModules = null;

    @Override
    public void init(@NonNull Iterable<ModuleInterface> locatedPublicApiModules) {
        Objects.requireNonNull(locatedPublicApiModules);
        // Fast path without locking. Together with the second check inside the synchronized block,
        // this makes the filtering run at most once per instance, even with concurrent callers.
        if (this.presenterModules != null) {
            return;
        }
        synchronized (this) {
            if (this.presenterModules != null) {
                return;
            }
            final Map<Class<? extends AdPresenter>, ModuleInterface> presenterModules = new HashMap<>();
            for (ModuleInterface publicApiModule : locatedPublicApiModules) {
                // Exact string comparison, so a module reporting any other version, e.g. "20.0.0",
                // is ignored.
                if (!publicApiModule.version().equals(MODULE_VERSION)) {
                    continue;
                }
                if (publicApiModule.isInitialised()) {
                    final Class<? extends AdPresenter> adPresenterClass = publicApiModule.getSupportedAdPresenterInterface();
                    if (SUPPORTED_AD_PRESENTERS.contains(adPresenterClass)){
                        // If two accepted modules report the same presenter interface, the later
                        // one in iteration order replaces the earlier.
                        presenterModules.put(publicApiModule.getSupportedAdPresenterInterface(),publicApiModule);
                    }
                }
            }
            // Assigned even when empty, so a later init call returns early and does not scan
            // again.
            this.presenterModules = presenterModules;
            if (presenterModules.isEmpty()){
                Log.e(LOG_TAG,"In order to use Unified Bidding at least one of SmaatoSdk modules should be added to your project configuration.");
            }
        }
    }

    @NonNull
    @Override
    public String version() {
        return MODULE_VERSION;
    }

    @NonNull
    @Override
    public String moduleDiName() {
        return "UnifiedBiddingModuleInterface";
    }

    @Nullable
    @Override
    public DiRegistry moduleDiRegistry() {
        // The volatile field is read once, so the null check and the registry use the same map.
        final Map<Class<? extends AdPresenter>, ModuleInterface> presenterModules = this.presenterModules;
        if (presenterModules == null) {
            Log.e(LOG_TAG,"SmaatoSdk is not initialized. SmaatoSdk.init() should be called before ad request");
            return null;
        }
        return DiRegistry.of(ModuleMapInstaller.create(presenterModules));
    }
}
