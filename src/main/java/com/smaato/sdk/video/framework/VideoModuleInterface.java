/*
 * init loads the sub modules once and stores them. Every method that needs them goes through
 * getFoundInterfaces, which throws IllegalStateException until init has run. The format check, the
 * loader plugin factory and the DI registry all work over this same stored list. So a sub module
 * dropped for its version is invisible to all three.
 */
package com.smaato.sdk.video.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.ad.AdLoaderPlugin;
import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.ad.DiAdLayer;
import com.smaato.sdk.core.configcheck.ExpectedManifestEntries;
import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.framework.ModuleInterface;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.util.collections.Lists;
import com.smaato.sdk.video.DiSmaatoSdkVideo;
import com.smaato.sdk.video.init.VideoSubModuleInterfaceUtils;
import com.smaato.sdk.video.repository.DiVideoRepositoryLayer;
import com.smaato.sdk.video.repository.VideoAdPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

/**
 * Video implementation of {@link ModuleInterface}, found by the SDK at start. It locates the video
 * sub modules with {@link ServiceLoader} and delegates providing {@link AdLoaderPlugin} to them.
 */
public class VideoModuleInterface implements ModuleInterface {

    /**
     * Sub modules are kept only when their version() equals this string exactly.
     */
    private static final String VERSION = "0.0.1";

    @NonNull
    private static final String MODULE_DI_NAME = "VideoModuleInterface";

    @NonNull
    private static final String MISSING_VIDEO_SUB_MODULES_MESSAGE = String.format(
            "In order to show ads of %1$s format at least one of %1$s modules should be added to your project configuration.",
            AdFormat.VIDEO);

    /**
     * Null means init has not run. The field is volatile so a list published by the synchronized
     * init is seen by unsynchronized readers such as isInitialised.
     */
    @Nullable
    private volatile List<VideoSubModuleInterface> foundInterfaces;

    @Override
    public synchronized void init() {
        // Once a list is stored, even an empty one, later calls do nothing. The list is assigned
        // only after the loop finishes, so readers never see a partly filled one.
        if (foundInterfaces == null) {
            final List<VideoSubModuleInterface> interfaces = new ArrayList<>();
            // Providers are looked up through the class loader of VideoSubModuleInterface itself,
            // not the thread's context class loader.
            for (VideoSubModuleInterface subModule : ServiceLoader.load(VideoSubModuleInterface.class,
                    VideoSubModuleInterface.class.getClassLoader())) {
                // use VideoSubModuleInterface from the same version only
                if (VERSION.equals(subModule.version())) {
                    interfaces.add(subModule);
                }
            }
            foundInterfaces = interfaces;
        }
    }

    @Override
    public boolean isInitialised() {
        return foundInterfaces != null;
    }

    @NonNull
    private List<VideoSubModuleInterface> getFoundInterfaces() {
        // The volatile field is read once into a local, so the null check and the return act on
        // the same value.
        final List<VideoSubModuleInterface> foundInterfaces = this.foundInterfaces;
        if (foundInterfaces == null) {
            throw new IllegalStateException("init() method should have been called first for this module: VideoModule");
        }
        return foundInterfaces;
    }

    @Override
    public boolean isFormatSupported(@NonNull AdFormat adFormat, @NonNull Logger logger) {
        // True when at least one stored sub module supports the format; with no sub modules found
        // the result is false.
        final boolean supported = Lists.any(getFoundInterfaces(), subModule -> subModule.isFormatSupported(adFormat));
        // The missing-module error is logged only for VIDEO; any other unsupported format just
        // returns false.
        if (!supported && adFormat == AdFormat.VIDEO) {
            logger.error(LogDomain.FRAMEWORK, MISSING_VIDEO_SUB_MODULES_MESSAGE);
        }
        return supported;
    }

    @NonNull
    @Override
    public ClassFactory<AdLoaderPlugin> getAdLoaderPluginFactory() {
        // The sub module list is read when the returned factory runs, not when this method is
        // called, so the factory throws if it runs before init. Each sub module's plugin is
        // resolved from DI under its moduleDiName, and a null sub module maps to null.
        return diConstructor -> new VideoAdLoaderPlugin(
                getFoundInterfaces(),
                subModule -> subModule == null ? null : DiAdLayer.tryGetOrNull(
                        diConstructor, subModule.moduleDiName(), AdLoaderPlugin.class),
                VideoApiAdRequestExtrasProvider.getDefault(),
                MISSING_VIDEO_SUB_MODULES_MESSAGE);
    }

    @NonNull
    @Override
    public Class<? extends AdPresenter> getSupportedAdPresenterInterface() {
        return VideoAdPresenter.class;
    }

    @NonNull
    @Override
    public String version() {
        return VERSION;
    }

    @NonNull
    @Override
    public String moduleDiName() {
        return MODULE_DI_NAME;
    }

    @Nullable
    @Override
    public DiRegistry moduleDiRegistry() {
        // The sub modules' registries are added first, then the repository layer registry and the
        // video SDK registry.
        return DiRegistry.of(diR -> {
            for (DiRegistry registry : VideoSubModuleInterfaceUtils.getDiOfModules(getFoundInterfaces())) {
                diR.addFrom(registry);
            }
            diR.addFrom(DiVideoRepositoryLayer.createRegistry());
            diR.addFrom(DiSmaatoSdkVideo.createSmaatoSdkVideoRegistry());
        });
    }

    @Nullable
    @Override
    public ExpectedManifestEntries getExpectedManifestEntries() {
        return new ExpectedManifestEntries(
                VideoExpectedManifestEntries.PERMISSIONS_MANDATORY,
                VideoExpectedManifestEntries.PERMISSIONS_STRONGLY_RECOMMENDED,
                VideoExpectedManifestEntries.ACTIVITIES);
    }
}
