/*
 * Acts as the video AdLoaderPlugin by passing each call on to the video sub modules it is given.
 * For each call, the sub modules that report support for the requested format are mapped to their
 * own plugins through the resolving function, and those plugins supply the presenter builder,
 * request extras or server format. The VIDEO format itself is answered from a flag computed once
 * in the constructor. The extras provider writes its extras before any sub module plugin does.
 */
package com.smaato.soma.sdk.video.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smaato.soma.sdk.core.ad.AdFormat;
import com.smaato.soma.sdk.core.ad.AdLoaderPlugin;
import com.smaato.soma.sdk.core.ad.AdPresenterBuilder;
import com.smaato.soma.sdk.core.ad.ApiAdRequestExtras;
import com.smaato.soma.sdk.core.log.LogDomain;
import com.smaato.soma.sdk.core.log.Logger;
import com.smaato.soma.sdk.core.util.Objects;
import com.smaato.soma.sdk.core.util.fi.NullableFunction;

public class VideoAdLoaderPlugin implements AdLoaderPlugin {

    @NonNull
    private final Iterable<? extends VideoSubModuleInterface> validSubModuleInterfaces;
    @NonNull
    private final VideoApiAdRequestExtrasProvider videoApiAdRequestExtrasProvider;
    @NonNull
    private final String missingVideoSubModulesMessage;

    /**
     * Cached at construction because the set of sub modules is fixed for the life of this plugin.
     */
    private final boolean isAtLeastOneVideoSubmodulePresent;

    @NonNull
    private NullableFunction<VideoSubModuleInterface, AdLoaderPlugin> adLoaderPluginResolvingFunction;

    public VideoAdLoaderPlugin(
            @NonNull Iterable<? extends VideoSubModuleInterface> validSubModuleInterfaces,
            @NonNull NullableFunction<VideoSubModuleInterface, AdLoaderPlugin> adLoaderPluginResolvingFunction,
            @NonNull VideoApiAdRequestExtrasProvider videoApiAdRequestExtrasProvider,
            @NonNull String missingVideoSubModulesMessage) {
        this.validSubModuleInterfaces = Objects.requireNonNull(validSubModuleInterfaces);
        this.adLoaderPluginResolvingFunction = Objects.requireNonNull(adLoaderPluginResolvingFunction);
        // Must stay after the assignment of validSubModuleInterfaces, because the check iterates
        // that field and would otherwise meet null.
        this.isAtLeastOneVideoSubmodulePresent = isSubmodulePresentForAdFormat(AdFormat.VIDEO);
        this.videoApiAdRequestExtrasProvider = Objects.requireNonNull(videoApiAdRequestExtrasProvider);
        this.missingVideoSubModulesMessage = Objects.requireNonNull(missingVideoSubModulesMessage);
    }

    @Override
    @Nullable
    public AdPresenterBuilder getAdPresenterBuilder(@NonNull AdFormat adFormat) {
        // Sub modules are tried in iteration order, and the first non-null builder wins. A
        // supporting sub module whose plugin is missing or returns null does not stop the search.
        for (VideoSubModuleInterface vsmi : this.validSubModuleInterfaces) {
            if (vsmi.isFormatSupported(adFormat)) {
                AdLoaderPlugin adLoaderPlugin = this.adLoaderPluginResolvingFunction.apply(vsmi);
                if (adLoaderPlugin != null) {
                    AdPresenterBuilder adPresenterBuilder = adLoaderPlugin.getAdPresenterBuilder(adFormat);
                    if (adPresenterBuilder != null) {
                        return adPresenterBuilder;
                    }
                }
            }
        }
        // Reached when no sub module supports the format, or none of their plugins produced a
        // builder.
        return null;
    }

    @Override
    public void addApiAdRequestExtras(@NonNull ApiAdRequestExtras apiAdRequestExtras) {
        // The video type extra goes in before the sub module extras, so sub module plugins see it
        // already present.
        this.videoApiAdRequestExtrasProvider.addApiAdRequestExtras(apiAdRequestExtras);
        // Unlike the builder lookup, every supporting sub module plugin adds its extras, not just
        // the first.
        addApiAdRequestExtrasBySubmodules(apiAdRequestExtras.adFormat(), apiAdRequestExtras);
    }

    @Override
    @Nullable
    public AdFormat resolveAdFormatToServerAdFormat(@NonNull AdFormat adFormat, @NonNull Logger logger) {
        // For VIDEO, the answer depends only on whether any sub module supports VIDEO. When none
        // does, the configured message is logged at error level and null is returned.
        if (adFormat == AdFormat.VIDEO) {
            if (isAtLeastOneVideoSubmodulePresent) {
                return AdFormat.VIDEO;
            } else {
                logger.error(LogDomain.FRAMEWORK, missingVideoSubModulesMessage);
                return null;
            }
        }
        // Every other format is left to the sub modules to map to a server format.
        return resolveAdFormatBySubmodules(adFormat, logger);
    }

    private boolean isSubmodulePresentForAdFormat(@NonNull AdFormat adFormat) {
        for (VideoSubModuleInterface vsmi : validSubModuleInterfaces) {
            if (vsmi.isFormatSupported(adFormat)) {
                return true;
            }
        }
        return false;
    }

    private void addApiAdRequestExtrasBySubmodules(
            @NonNull AdFormat requestedAdFormat,
            @NonNull ApiAdRequestExtras apiAdRequestExtras) {
        for (VideoSubModuleInterface vsmi : validSubModuleInterfaces) {
            if (vsmi.isFormatSupported(requestedAdFormat)) {
                AdLoaderPlugin adLoaderPlugin = adLoaderPluginResolvingFunction.apply(vsmi);
                if (adLoaderPlugin != null) {
                    adLoaderPlugin.addApiAdRequestExtras(apiAdRequestExtras);
                }
            }
        }
    }

    @Nullable
    private AdFormat resolveAdFormatBySubmodules(
            @NonNull AdFormat requestedAdFormat,
            @NonNull Logger logger) {
        for (VideoSubModuleInterface vsmi : validSubModuleInterfaces) {
            if (vsmi.isFormatSupported(requestedAdFormat)) {
                AdLoaderPlugin adLoaderPlugin = adLoaderPluginResolvingFunction.apply(vsmi);
                if (adLoaderPlugin != null) {
                    // The first supporting sub module with a resolvable plugin decides, and its
                    // answer is returned even when it is null; later sub modules are not
                    // consulted.
                    return adLoaderPlugin.resolveAdFormatToServerAdFormat(requestedAdFormat, logger);
                }
            }
        }
        return null;
    }
}
