/*
 * Routes ad-loader plugin calls to a set of video sub-modules. Each operation walks the
 * sub-modules in iteration order and keeps those whose isFormatSupported accepts the format. It
 * turns each kept sub-module into an AdLoaderPlugin through the resolving function and skips null
 * results. Presenter-builder lookup and format resolution stop at the first usable match, while
 * request extras come from the video extras provider and then from every matching sub-module. The
 * iterable is read once in the constructor and again on each call, so it must be iterable more
 * than once.
 */
package com.smaato.sdk.video.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.ad.AdLoaderPlugin;
import com.smaato.sdk.core.ad.AdPresenterBuilder;
import com.smaato.sdk.core.ad.ApiAdRequestExtras;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.fi.NullableFunction;

public class VideoAdLoaderPlugin implements AdLoaderPlugin {

    @NonNull
    private final Iterable<? extends VideoSubModuleInterface> validSubModuleInterfaces;

    /**
     * Computed once during construction, so a later change in what the iterable yields does not
     * change how VIDEO requests are resolved.
     */
    private final boolean isAtLeastOneVideoSubmodulePresent;
    @NonNull
    private final VideoApiAdRequestExtrasProvider videoApiAdRequestExtrasProvider;
    @NonNull
    private final String missingVideoSubModulesMessage;
    @NonNull
    private NullableFunction<VideoSubModuleInterface, AdLoaderPlugin> adLoaderPluginResolvingFunction;

    public VideoAdLoaderPlugin(
            @NonNull Iterable<? extends VideoSubModuleInterface> validSubModuleInterfaces,
            @NonNull NullableFunction<VideoSubModuleInterface, AdLoaderPlugin> adLoaderPluginResolvingFunction,
            @NonNull VideoApiAdRequestExtrasProvider videoApiAdRequestExtrasProvider,
            @NonNull String missingVideoSubModulesMessage
    ) {
        this.validSubModuleInterfaces = Objects.requireNonNull(validSubModuleInterfaces);
        this.adLoaderPluginResolvingFunction = Objects.requireNonNull(adLoaderPluginResolvingFunction);
        // Must stay after the assignment of validSubModuleInterfaces, because the helper iterates
        // that field; run earlier, it would loop over null and throw NullPointerException.
        this.isAtLeastOneVideoSubmodulePresent = isSubmodulePresentForAdFormat(AdFormat.VIDEO);
        this.videoApiAdRequestExtrasProvider = Objects.requireNonNull(videoApiAdRequestExtrasProvider);
        this.missingVideoSubModulesMessage = Objects.requireNonNull(missingVideoSubModulesMessage);
    }

    @Nullable
    @Override
    public AdPresenterBuilder getAdPresenterBuilder(@NonNull AdFormat adFormat) {
        // A supporting sub-module whose plugin resolves to null, or whose builder is null, is
        // passed over. For example, with A unsupported, B supported but giving a null builder, and
        // C supported with a builder, C's builder is returned.
        for (final VideoSubModuleInterface vsmi : this.validSubModuleInterfaces) {
            if (vsmi.isFormatSupported(adFormat)) {
                final AdLoaderPlugin plugin = this.adLoaderPluginResolvingFunction.apply(vsmi);
                if (plugin != null) {
                    final AdPresenterBuilder adPresenterBuilder = plugin.getAdPresenterBuilder(adFormat);
                    if (adPresenterBuilder != null) {
                        return adPresenterBuilder;
                    }
                }
            }
        }

        // Reached when the iterable is empty, no sub-module supports the format, or none of the
        // supporting ones produced a builder.
        return null;
    }

    @Override
    public void addApiAdRequestExtras(@NonNull ApiAdRequestExtras apiAdRequestExtras) {
        // The provider only adds a parameter for VIDEO requests and runs before the sub-module
        // plugins, so they add their extras after it.
        videoApiAdRequestExtrasProvider.addApiAdRequestExtras(apiAdRequestExtras);
        addApiAdRequestExtrasBySubmodules(apiAdRequestExtras.adFormat(), apiAdRequestExtras);
    }

    @Nullable
    @Override
    public AdFormat resolveAdFormatToServerAdFormat(@NonNull AdFormat adFormat, @NonNull Logger logger) {
        // VIDEO is answered from the flag computed at construction and is never passed to a
        // sub-module plugin.
        if (adFormat == AdFormat.VIDEO) {
            if (isAtLeastOneVideoSubmodulePresent) {
                return AdFormat.VIDEO;
            } else {
                // Null tells the caller the format cannot be served; the configured message is
                // logged first so the reason is visible.
                logger.error(LogDomain.FRAMEWORK, missingVideoSubModulesMessage);
                return null;
            }
        } else {
            // non-video formats are resolved by the first submodule that supports them
            return resolveAdFormatBySubmodules(adFormat, logger);
        }
    }

    private boolean isSubmodulePresentForAdFormat(@NonNull AdFormat adFormat) {
        for (final VideoSubModuleInterface vsmi : validSubModuleInterfaces) {
            if (vsmi.isFormatSupported(adFormat)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Unlike the other lookups, this has no early return: every supporting sub-module with a
     * non-null plugin adds its extras.
     */
    private void addApiAdRequestExtrasBySubmodules(@NonNull AdFormat adFormat,
                                                   @NonNull ApiAdRequestExtras apiAdRequestExtras) {
        for (final VideoSubModuleInterface vsmi : validSubModuleInterfaces) {
            if (vsmi.isFormatSupported(adFormat)) {
                final AdLoaderPlugin plugin = this.adLoaderPluginResolvingFunction.apply(vsmi);
                if (plugin != null) {
                    plugin.addApiAdRequestExtras(apiAdRequestExtras);
                }
            }
        }
    }

    @Nullable
    private AdFormat resolveAdFormatBySubmodules(@NonNull AdFormat adFormat, @NonNull Logger logger) {
        // The first supporting sub-module with a non-null plugin decides, even if that plugin
        // answers null; later sub-modules are not consulted.
        for (final VideoSubModuleInterface vsmi : validSubModuleInterfaces) {
            if (vsmi.isFormatSupported(adFormat)) {
                final AdLoaderPlugin plugin = this.adLoaderPluginResolvingFunction.apply(vsmi);
                if (plugin != null) {
                    return plugin.resolveAdFormatToServerAdFormat(adFormat, logger);
                }
            }
        }

        return null;
    }

}
