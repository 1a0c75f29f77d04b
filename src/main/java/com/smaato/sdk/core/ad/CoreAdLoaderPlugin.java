/*
 * Asks each module, in the order the iterable yields them, whether it supports an ad format, then
 * passes the call to that module's plugin as returned by the resolving function. Lookups stop at
 * the first usable answer, while request extras are added by every matching module.
 */
package com.smaato.sdk.core.ad;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smaato.sdk.core.framework.ModuleInterface;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.fi.NullableFunction;

// Delegates to the ad loader plugins of the modules that support the requested ad format
public class CoreAdLoaderPlugin implements AdLoaderPlugin {

    @NonNull
    private Logger logger;
    @NonNull
    private final Iterable<? extends ModuleInterface> validModuleInterfaces;
    /**
     * May return null for a module, in which case that module is skipped even if it supports the
     * format.
     */
    @NonNull
    private final NullableFunction<ModuleInterface, AdLoaderPlugin> adLoaderPluginResolvingFunction;

    public CoreAdLoaderPlugin(@NonNull Logger logger,
                              @NonNull Iterable<? extends ModuleInterface> validModuleInterfaces,
                              @NonNull NullableFunction<ModuleInterface, AdLoaderPlugin> adLoaderPluginResolvingFunction) {
        this.logger = Objects.requireNonNull(logger);
        this.validModuleInterfaces = Objects.requireNonNull(validModuleInterfaces);
        this.adLoaderPluginResolvingFunction = Objects.requireNonNull(adLoaderPluginResolvingFunction);
    }

    @Nullable
    @Override
    public AdPresenterBuilder getAdPresenterBuilder(@NonNull AdFormat adFormat) {
        // The first supporting module whose plugin yields a non-null builder wins; a null builder
        // lets the search continue. Returns null if no module matches or the iterable is empty.
        for (ModuleInterface moduleInterface : validModuleInterfaces) {
            if (moduleInterface.isFormatSupported(adFormat, logger)) {
                final AdLoaderPlugin adLoaderPlugin = adLoaderPluginResolvingFunction.apply(moduleInterface);
                if (adLoaderPlugin != null) {
                    final AdPresenterBuilder adPresenterBuilder = adLoaderPlugin.getAdPresenterBuilder(adFormat);
                    if (adPresenterBuilder != null) {
                        return adPresenterBuilder;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void addApiAdRequestExtras(@NonNull ApiAdRequestExtras apiAdRequestExtras) {
        // Every supporting module with a plugin writes into the same extras object, in iteration
        // order, so later modules act on what earlier ones added.
        for (ModuleInterface moduleInterface : validModuleInterfaces) {
            if (moduleInterface.isFormatSupported(apiAdRequestExtras.adFormat(), logger)) {
                AdLoaderPlugin adLoaderPlugin = adLoaderPluginResolvingFunction.apply(moduleInterface);
                if (adLoaderPlugin != null) {
                    adLoaderPlugin.addApiAdRequestExtras(apiAdRequestExtras);
                }
            }
        }
    }

    @Nullable
    @Override
    public AdFormat resolveAdFormatToServerAdFormat(@NonNull AdFormat adFormat, @NonNull Logger logger) {
        // Passes the caller's logger, not the field, to the support check.
        for (ModuleInterface moduleInterface : validModuleInterfaces) {
            if (moduleInterface.isFormatSupported(adFormat, logger)) {
                AdLoaderPlugin adLoaderPlugin = adLoaderPluginResolvingFunction.apply(moduleInterface);
                if (adLoaderPlugin != null) {
                    // Returns the first resolving plugin's answer even when it is null, without
                    // trying later modules.
                    return adLoaderPlugin.resolveAdFormatToServerAdFormat(adFormat, logger);
                }
            }
        }
        return null;
    }
}
