/*
 * Finds the video sub modules, keeps only those built for the same version, and exposes what they
 * support. init must run before any other method that reads the found sub modules; otherwise
 * getFoundInterfaces throws IllegalStateException. Once init has run, support for VIDEO is fixed
 * in a flag. The AdLoaderPlugin factory hands the kept sub modules to VideoAdLoaderPlugin, which
 * looks up each sub module's own plugin by its DI name. moduleDiRegistry merges the sub modules'
 * registries with the video repository and SDK registries.
 */
package com.smaato.soma.sdk.video.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.smaato.soma.sdk.core.ad.AdFormat;
import com.smaato.soma.sdk.core.ad.AdLoaderPlugin;
import com.smaato.soma.sdk.core.ad.DiAdLayer;
import com.smaato.soma.sdk.core.configcheck.ExpectedManifestEntries;
import com.smaato.soma.sdk.core.di.ClassFactory;
import com.smaato.soma.sdk.core.di.DiRegistry;
import com.smaato.soma.sdk.core.framework.ModuleInterface;
import com.smaato.soma.sdk.core.log.DiLogLayer;
import com.smaato.soma.sdk.core.log.LogDomain;
import com.smaato.soma.sdk.core.log.Logger;
import com.smaato.soma.sdk.core.util.collections.Lists;
import com.smaato.soma.sdk.video.DiSmaatoSdkVideo;
import com.smaato.soma.sdk.video.init.VideoSubModuleInterfaceUtils;
import com.smaato.soma.sdk.video.repository.AdLoaderFactory;
import com.smaato.soma.sdk.video.repository.VideoAdLoaderRepository;
import com.smaato.soma.sdk.video.repository.VideoAdRepositoryKeyShaper;
import com.smaato.soma.sdk.video.repository.VideoRepository;
import com.smaato.soma.sdk.video.repository.VideoRepositoryAdLoaderListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ServiceLoader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Video implementation of {@link ModuleInterface}.
 * Provide {@link AdLoaderPlugin} if video sub module is attached.
 * It uses {@link ServiceLoader} to locate all video sub modules and to delegate providing {@link AdLoaderPlugin} to them.
 */
public class VideoModuleInterface implements ModuleInterface {
    /**
     * Reported by version() and also used as the exact-match filter for located sub modules, so a
     * sub module reporting any other string is ignored.
     */
    private static final String VERSION = "0.0.1";

    @NonNull
    private static final String MODULE_DI_NAME = "VideoModuleInterface";

    /**
     * The %1$s placeholder is used twice, so both places print the same AdFormat.VIDEO value.
     */
    @NonNull
    private static final String MISSING_VIDEO_SUB_MODULES_MESSAGE = String.format(
            "In order to show ads of %1$s format at least one of %1$s modules should be added to your project configuration.",
            AdFormat.VIDEO
    );

    /**
     * DI name under which the single-thread executor is registered, for example
     * "VideoModuleInterface.VideoLoadExecutioner".
     */
    private static final String VIDEO_LOADER = MODULE_DI_NAME + ".VideoLoadExecutioner";
    @Nullable
    private volatile List<VideoSubModuleInterface> foundInterfaces;

    /**
     * Written only inside init, right after foundInterfaces is set.
     */
    private boolean atLeastOneVideoSubModuleIsPresent;

    public synchronized void init() {
        // ServiceLoader finds VideoSubModuleInterface implementations declared under
        // META-INF/services on the classpath.
        init(ServiceLoader.load(VideoSubModuleInterface.class));
    }

    @VisibleForTesting
    synchronized void init(@NonNull Iterable<VideoSubModuleInterface> locatedSubModules) {
        // A second call finds the list already set and does nothing, so sub modules are located
        // and filtered only once.
        if (foundInterfaces == null) {
            synchronized (this) {
                if (foundInterfaces == null) {
                    List<VideoSubModuleInterface> interfaces = new ArrayList<>();
                    for (VideoSubModuleInterface videoSubModuleInterface : locatedSubModules) {
                        // use VideoSubModuleInterface from the same version only
                        if (videoSubModuleInterface.version().equals(VERSION)) {
                            interfaces.add(videoSubModuleInterface);
                        }
                    }
                    foundInterfaces = interfaces;
                    // Must follow the assignment above, because isFormatSupported reads the list
                    // through getFoundInterfaces and would throw if it were still null.
                    atLeastOneVideoSubModuleIsPresent = isFormatSupported(AdFormat.VIDEO);
                }
            }
        }
    }

    @NonNull
    private List<VideoSubModuleInterface> getFoundInterfaces() {
        // Reads the volatile field once, so the check and the return use the same value.
        List<VideoSubModuleInterface> foundInterfaces = this.foundInterfaces;
        if (foundInterfaces == null) {
            throw new IllegalStateException("init() method should have been called first for this module: VideoModule");
        }
        return foundInterfaces;
    }

    /**
     * VIDEO uses the flag cached by init and logs the missing-module message when it is false.
     * Every other format is checked live against the found sub modules.
     */
    public boolean isFormatSupported(@NonNull AdFormat adFormat, @NonNull Logger logger) {
        if (adFormat == AdFormat.VIDEO) {
            if (atLeastOneVideoSubModuleIsPresent == false) {
                logger.error(LogDomain.FRAMEWORK, MISSING_VIDEO_SUB_MODULES_MESSAGE);
            }
            return atLeastOneVideoSubModuleIsPresent;

        }
        return isFormatSupported(adFormat);
    }

    private boolean isFormatSupported(@NonNull AdFormat adFormat) {
        // True as soon as any sub module supports the format. An empty list gives false.
        return Lists.any(getFoundInterfaces(), subModule -> subModule.isFormatSupported(adFormat));
    }

    @NonNull
    public ClassFactory<AdLoaderPlugin> getAdLoaderPluginFactory() {
        // The list of sub modules is read only when the factory is invoked, so invoking it before
        // init throws. A sub module is resolved to the AdLoaderPlugin registered under its
        // moduleDiName, or to null when it is null or nothing is found.
        return diConstructor -> new VideoAdLoaderPlugin(
                getFoundInterfaces(),
                videoSubModuleInterface -> videoSubModuleInterface == null ? null : DiAdLayer.tryGetOrNull(
                        diConstructor, videoSubModuleInterface.moduleDiName(), AdLoaderPlugin.class),
                VideoApiAdRequestExtrasProvider.getDefault(),
                MISSING_VIDEO_SUB_MODULES_MESSAGE);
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
        // Merges registries in a fixed order: first each sub module's registry, then the video
        // repository registry, then the SDK video registry.
        return DiRegistry.of(diR -> {
            for (DiRegistry registry : VideoSubModuleInterfaceUtils.getDiOfModules(getFoundInterfaces())) {
                diR.addFrom(registry);
            }
            diR.addFrom(createVideoRepositoryRegistry());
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

    @NonNull
    private DiRegistry createVideoRepositoryRegistry() {
        return DiRegistry.of(diR -> {

            // Singleton repository built with two new empty maps, sharing the logger, key shaper
            // and loader repository from DI.
            diR.registerSingletonFactory(VideoRepository.class,
                    di -> new VideoRepository(
                            DiLogLayer.getLoggerFrom(di),
                            di.get(VideoAdRepositoryKeyShaper.class),
                            di.get(VideoAdLoaderRepository.class),
                            new HashMap<>(),
                            new HashMap<>()
                    )
            );

            diR.registerSingletonFactory(VideoAdLoaderRepository.class,
                    di -> new VideoAdLoaderRepository(
                            DiLogLayer.getLoggerFrom(di),
                            di.get(VideoRepositoryAdLoaderListener.class),
                            di.get(VideoAdRepositoryKeyShaper.class),
                            di.get(MODULE_DI_NAME, AdLoaderFactory.class),
                            new HashMap<>()
                    )
            );

            diR.registerSingletonFactory(MODULE_DI_NAME, AdLoaderFactory.class,
                    AdLoaderFactory::new);

            // Registered with registerFactory, not registerSingletonFactory as the repositories
            // above are.
            diR.registerFactory(VideoRepositoryAdLoaderListener.class,
                    di -> new VideoRepositoryAdLoaderListener()
            );

            diR.registerFactory(VideoAdRepositoryKeyShaper.class,
                    di -> new VideoAdRepositoryKeyShaper()
            );

            // Keyed by VIDEO_LOADER so it is kept apart from any other ExecutorService binding;
            // each instance runs its tasks on one thread.
            diR.registerFactory(VIDEO_LOADER, ExecutorService.class, di -> Executors.newSingleThreadExecutor());
        });
    }

    @NonNull
    @Override
    public String toString() {
        // Reports only the VIDEO format, whether or not any sub module is present.
        return "VideoModuleInterface{" +
                "supportedFormat: " + AdFormat.VIDEO +
                '}';
    }
}
