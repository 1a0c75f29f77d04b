/*
 * Answers AdFormat.INTERSTITIAL with a server format; it builds no presenters and adds no request
 * extras. It asks each module in the DI container whose presenter interface is
 * InterstitialAdPresenter, or a subtype of it, which of STATIC_IMAGE, RICH_MEDIA and VIDEO it
 * supports. It then passes that set to InterstitialServerAdFormatResolvingFunction and returns the
 * result, logging an error when it is null.
 */
package com.smaato.sdk.interstitial;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.BuildConfig;
import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.ad.AdLoaderPlugin;
import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.ad.AdPresenterBuilder;
import com.smaato.sdk.core.ad.ApiAdRequestExtras;
import com.smaato.sdk.core.ad.DiAdLayer;
import com.smaato.sdk.core.ad.InterstitialAdPresenter;
import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.framework.ModuleInterface;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.util.collections.Lists;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The interstitial module (listed in META-INF/services): it answers the {@link AdFormat#INTERSTITIAL}
 * that {@link Interstitial} asks for with the server format that the modules of
 * {@link InterstitialAdPresenter}s can show (e.g. {@link AdFormat#RICH_MEDIA} when only the rich
 * media module is there). Those modules build the presenters.
 */
public final class InterstitialModuleInterface implements ModuleInterface {

    /**
     * The candidate formats, used both to question each module and by the resolving function.
     */
    private static final List<AdFormat> INTERSTITIAL_FORMATS = Lists.of(AdFormat.STATIC_IMAGE, AdFormat.RICH_MEDIA, AdFormat.VIDEO);

    @NonNull
    @Override
    public String version() {
        return BuildConfig.VERSION_NAME;
    }

    @NonNull
    @Override
    public String moduleDiName() {
        return "InterstitialModuleInterface";
    }

    @Nullable
    @Override
    public DiRegistry moduleDiRegistry() {
        // No DI registry of its own.
        return null;
    }

    @Override
    public void init() {
    }

    @Override
    public boolean isInitialised() {
        // There is nothing to initialise, so it reports itself ready.
        return true;
    }

    @NonNull
    @Override
    public Class<? extends AdPresenter> getSupportedAdPresenterInterface() {
        return InterstitialAdPresenter.class;
    }

    @Override
    public boolean isFormatSupported(@NonNull AdFormat adFormat, @NonNull Logger logger) {
        // Only the generic INTERSTITIAL format; the three concrete formats are left to the modules
        // that provide presenters.
        return adFormat == AdFormat.INTERSTITIAL;
    }

    @NonNull
    @Override
    public ClassFactory<AdLoaderPlugin> getAdLoaderPluginFactory() {
        return di -> new AdLoaderPlugin() {
            @Nullable
            @Override
            public AdPresenterBuilder getAdPresenterBuilder(@NonNull AdFormat adFormat) {
                // No builder for any format: this plugin never builds a presenter.
                return null;
            }

            @Override
            public void addApiAdRequestExtras(@NonNull ApiAdRequestExtras apiAdRequestExtras) {
            }

            @Nullable
            @Override
            public AdFormat resolveAdFormatToServerAdFormat(@NonNull AdFormat adFormat, @NonNull Logger logger) {
                // The formats that some interstitial presenter module in the container supports;
                // for example, with only the rich media module it ends as {RICH_MEDIA}.
                final Set<AdFormat> localFormats = new HashSet<>();
                for (ModuleInterface module : DiAdLayer.getModuleInterfacesFrom(di)) {
                    // This module passes the check as well, because it names
                    // InterstitialAdPresenter itself. It adds nothing, though, since
                    // isFormatSupported is false for all three formats.
                    if (InterstitialAdPresenter.class.isAssignableFrom(module.getSupportedAdPresenterInterface())) {
                        for (AdFormat format : INTERSTITIAL_FORMATS) {
                            if (module.isFormatSupported(format, logger)) {
                                localFormats.add(format);
                            }
                        }
                    }
                }
                // The adFormat argument is not consulted; the result depends only on which modules
                // are in the container.
                final AdFormat serverAdFormat = new InterstitialServerAdFormatResolvingFunction(INTERSTITIAL_FORMATS).apply(localFormats);
                // A null result is logged with the list of formats and then returned to the caller
                // as is.
                if (serverAdFormat == null) {
                    logger.error(LogDomain.FRAMEWORK, "In order to show interstitial ads at least one module of interstitial formats %s should be added to your project configuration.", INTERSTITIAL_FORMATS);
                }
                return serverAdFormat;
            }
        };
    }
}
