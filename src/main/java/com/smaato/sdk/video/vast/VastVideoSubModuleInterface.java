/*
 * Supports only VIDEO. Its plugin returns a VastAdPresenterBuilder for VIDEO and null for other
 * formats, maps VIDEO to itself for the server and adds no request extras. Its version string
 * matches the one VideoModuleInterface compares against; a mismatch would make the video module
 * drop it.
 */
package com.smaato.sdk.video.vast;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.ad.AdLoaderPlugin;
import com.smaato.sdk.core.ad.AdPresenterBuilder;
import com.smaato.sdk.core.ad.ApiAdRequestExtras;
import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.log.DiLogLayer;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.network.NetworkClient;
import com.smaato.sdk.video.framework.VideoSubModuleInterface;

/**
 * The VAST sub module of the video module, found through {@link java.util.ServiceLoader}
 * (META-INF/services): it builds the presenters of {@link AdFormat#VIDEO} responses, VAST XML
 * whose linear creative is played full screen.
 */
public final class VastVideoSubModuleInterface implements VideoSubModuleInterface {

    @NonNull
    @Override
    public String version() {
        return "0.0.1";
    }

    @NonNull
    @Override
    public String moduleDiName() {
        return "VastVideoSubModuleInterface";
    }

    @Nullable
    @Override
    public DiRegistry moduleDiRegistry() {
        // No registry of its own; the logger and NetworkClient come from the container passed to
        // the plugin factory.
        return null;
    }

    @NonNull
    @Override
    public ClassFactory<AdLoaderPlugin> getAdLoaderPluginFactory() {
        return di -> new AdLoaderPlugin() {
            @Nullable
            @Override
            public AdPresenterBuilder getAdPresenterBuilder(@NonNull AdFormat adFormat) {
                // Each VIDEO call creates a new builder, which installs its listener on the
                // NetworkClient taken from DI.
                return adFormat == AdFormat.VIDEO
                        ? new VastAdPresenterBuilder(DiLogLayer.getLoggerFrom(di), di.get(NetworkClient.class)) : null;
            }

            @Override
            public void addApiAdRequestExtras(@NonNull ApiAdRequestExtras apiAdRequestExtras) {
            }

            @Nullable
            @Override
            public AdFormat resolveAdFormatToServerAdFormat(@NonNull AdFormat adFormat, @NonNull Logger logger) {
                return adFormat == AdFormat.VIDEO ? AdFormat.VIDEO : null;
            }
        };
    }

    @Override
    public boolean isFormatSupported(@NonNull AdFormat adFormat) {
        // Agrees with the plugin's VIDEO checks; the video module uses this answer to decide
        // whether a format is supported.
        return adFormat == AdFormat.VIDEO;
    }
}
