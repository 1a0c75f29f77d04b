/*
 * Plugs rewarded ads into the ad loading framework by borrowing the video module's AdLoaderPlugin,
 * which is found on each call by scanning the modules in the DI container. An INTERSTITIAL request
 * gets the video plugin's VIDEO request extras plus a rewarded videotype, and its server format is
 * resolved as VIDEO. The presenter builder is handed out only when the format asked for is VIDEO.
 * With no video module present, the plugin builds nothing and adds no extras, and resolving the
 * server format logs an error and gives null.
 */
package com.smaato.sdk.rewarded;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.ad.AdLoaderPlugin;
import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.ad.AdPresenterBuilder;
import com.smaato.sdk.core.ad.ApiAdRequestExtras;
import com.smaato.sdk.core.ad.DiAdLayer;
import com.smaato.sdk.core.ad.RewardedAdPresenter;
import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.framework.ModuleInterface;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.video.framework.VideoModuleInterface;
import com.smaato.sdk.video.framework.VideoType;

/**
 * The rewarded module (listed in META-INF/services): it answers the {@link AdFormat#INTERSTITIAL}
 * that {@link RewardedInterstitial} asks for with a {@link AdFormat#VIDEO} of video type
 * "rewarded", and lends the video module's plugin to build the presenters, which must be
 * {@link RewardedAdPresenter}s.
 */
public final class RewardedModuleInterface implements ModuleInterface {

    @NonNull
    @Override
    public String version() {
        // the module API version that unified bidding joins (UnifiedBiddingModuleInterface)
        return "21.0.0";
    }

    @NonNull
    @Override
    public String moduleDiName() {
        return "RewardedModuleInterface";
    }

    /**
     * Registers nothing of its own; the plugin looks up the video module's objects in the shared
     * container instead.
     */
    @Nullable
    @Override
    public DiRegistry moduleDiRegistry() {
        return null;
    }

    @Override
    public void init() {
    }

    /**
     * Always true, since init has nothing to do.
     */
    @Override
    public boolean isInitialised() {
        return true;
    }

    @NonNull
    @Override
    public Class<? extends AdPresenter> getSupportedAdPresenterInterface() {
        return RewardedAdPresenter.class;
    }

    /**
     * Both formats are accepted: INTERSTITIAL is the request that RewardedInterstitial makes, and
     * VIDEO is the only format for which the plugin below hands out a presenter builder.
     */
    @Override
    public boolean isFormatSupported(@NonNull AdFormat adFormat, @NonNull Logger logger) {
        return adFormat == AdFormat.INTERSTITIAL || adFormat == AdFormat.VIDEO;
    }

    @NonNull
    @Override
    public ClassFactory<AdLoaderPlugin> getAdLoaderPluginFactory() {
        // The plugin keeps only the container and looks the video plugin up again on every call,
        // so a missing video module is handled by each method separately.
        return di -> new AdLoaderPlugin() {
            @Nullable
            @Override
            public AdPresenterBuilder getAdPresenterBuilder(@NonNull AdFormat adFormat) {
                final AdLoaderPlugin videoPlugin = getVideoPlugin(di);
                // Any format other than VIDEO, or a missing video module, gives null, so no
                // presenter can be built for it.
                return videoPlugin == null || adFormat != AdFormat.VIDEO ? null : videoPlugin.getAdPresenterBuilder(adFormat);
            }

            @Override
            public void addApiAdRequestExtras(@NonNull ApiAdRequestExtras apiAdRequestExtras) {
                // only on rewarded loads: plain video loads ask for VIDEO
                final AdLoaderPlugin videoPlugin = getVideoPlugin(di);
                if (videoPlugin != null && apiAdRequestExtras.adFormat() == AdFormat.INTERSTITIAL) {
                    // The video plugin fills a scratch VIDEO extras object, and its params are
                    // then copied into the rewarded request so that it carries the same video
                    // parameters; the rewarded videotype is added after the copy.
                    final ApiAdRequestExtras videoExtras = new ApiAdRequestExtras(AdFormat.VIDEO);
                    videoPlugin.addApiAdRequestExtras(videoExtras);
                    apiAdRequestExtras.apiParamExtras().putAll(videoExtras.apiParamExtras());
                    apiAdRequestExtras.addApiParamExtra("videotype", VideoType.REWARDED);
                }
            }

            @Nullable
            @Override
            public AdFormat resolveAdFormatToServerAdFormat(@NonNull AdFormat adFormat, @NonNull Logger logger) {
                final AdLoaderPlugin videoPlugin = getVideoPlugin(di);
                if (videoPlugin == null) {
                    logger.error(LogDomain.FRAMEWORK, "In order to show rewarded ads the video module should be added to your project configuration.");
                    return null;
                }
                // The requested format is ignored: the server format is always whatever the video
                // plugin gives for VIDEO.
                return videoPlugin.resolveAdFormatToServerAdFormat(AdFormat.VIDEO, logger);
            }
        };
    }

    @Nullable
    private static AdLoaderPlugin getVideoPlugin(@NonNull DiConstructor di) {
        // Stops at the first VideoModuleInterface found and fetches the AdLoaderPlugin registered
        // under that module's DI name.
        for (ModuleInterface module : DiAdLayer.getModuleInterfacesFrom(di)) {
            if (module instanceof VideoModuleInterface) {
                return DiAdLayer.tryGetOrNull(di, module.moduleDiName(), AdLoaderPlugin.class);
            }
        }
        // No video module is in the container; every caller above treats null as rewarded ads
        // being unavailable.
        return null;
    }
}
