/*
 * Builds the dependency-injection registry for the video repository layer. VideoRepository sits on
 * VideoAdLoaderRepository, which gets a loader listener and the AdLoaderFactory registered under
 * the "VideoModuleInterface" name. Both repositories and RetainedAdPresenterRepository share one
 * key shaper, and each gets a DiLogLayer logger and its own new, empty HashMaps. The listener and
 * the executor are registered with plain factories, so each lookup builds a new instance.
 */
package com.smaato.sdk.video.repository;

import android.support.annotation.NonNull;

import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.log.DiLogLayer;
import com.smaato.sdk.core.util.fi.Consumer;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DiVideoRepositoryLayer {
    private DiVideoRepositoryLayer() {
    }

    /**
     * The name the executor is registered under; callers must use this exact string to obtain it.
     */
    private static final String VIDEO_LOADER = "VideoModuleInterface.VideoLoadExecutioner";

    @NonNull
    public static DiRegistry createRegistry() {
        return DiRegistry.of(new Consumer<DiRegistry>() {
            @Override
            public void accept(final DiRegistry diR) {

                // A singleton, so every caller shares the same repository and the maps created for
                // it.
                diR.registerSingletonFactory(VideoRepository.class, new ClassFactory<VideoRepository>() {
                    @NonNull
                    @Override
                    public VideoRepository get(@NonNull DiConstructor di) {
                        return new VideoRepository(
                                DiLogLayer.getLoggerFrom(di),
                                di.get(VideoAdRepositoryKeyShaper.class),
                                di.get(VideoAdLoaderRepository.class),
                                new HashMap<>(),
                                new HashMap<>());
                    }
                });

                diR.registerSingletonFactory(VideoAdLoaderRepository.class, new ClassFactory<VideoAdLoaderRepository>() {
                    @NonNull
                    @Override
                    public VideoAdLoaderRepository get(@NonNull final DiConstructor di) {
                        // The named lookup must use the same name as the AdLoaderFactory
                        // registration below, or resolution fails.
                        return new VideoAdLoaderRepository(
                                DiLogLayer.getLoggerFrom(di),
                                di.get(VideoRepositoryAdLoaderListener.class),
                                di.get(VideoAdRepositoryKeyShaper.class),
                                di.get("VideoModuleInterface", AdLoaderFactory.class),
                                new HashMap<>());
                    }
                });

                diR.registerSingletonFactory(RetainedAdPresenterRepository.class, new ClassFactory<RetainedAdPresenterRepository>() {
                    @NonNull
                    @Override
                    public RetainedAdPresenterRepository get(@NonNull DiConstructor di) {
                        return new RetainedAdPresenterRepository(
                                DiLogLayer.getLoggerFrom(di),
                                di.get(VideoAdRepositoryKeyShaper.class),
                                new HashMap<>());
                    }
                });

                diR.registerSingletonFactory("VideoModuleInterface", AdLoaderFactory.class, new ClassFactory<AdLoaderFactory>() {
                    @NonNull
                    @Override
                    public AdLoaderFactory get(@NonNull final DiConstructor constructor) {
                        // The factory keeps this constructor, so loaders it creates later resolve
                        // from this same graph.
                        return new AdLoaderFactory(constructor);
                    }
                });

                // A plain factory, so each lookup yields a new listener; the singleton loader
                // repository therefore asks for one only once.
                diR.registerFactory(VideoRepositoryAdLoaderListener.class, new ClassFactory<VideoRepositoryAdLoaderListener>() {
                    @NonNull
                    @Override
                    public VideoRepositoryAdLoaderListener get(@NonNull DiConstructor di) {
                        return new VideoRepositoryAdLoaderListener();
                    }
                });

                // One shared shaper means all three repositories form their keys the same way.
                diR.registerSingletonFactory(VideoAdRepositoryKeyShaper.class, new ClassFactory<VideoAdRepositoryKeyShaper>() {
                    @NonNull
                    @Override
                    public VideoAdRepositoryKeyShaper get(@NonNull DiConstructor di) {
                        return new VideoAdRepositoryKeyShaper();
                    }
                });

                diR.registerFactory(VIDEO_LOADER, ExecutorService.class,
                        new ClassFactory<ExecutorService>() {
                            @NonNull
                            @Override
                            public ExecutorService get(@NonNull DiConstructor di) {
                                // Each lookup under VIDEO_LOADER returns a separate single-thread
                                // executor, so tasks run in order only within one obtained
                                // executor, not across several.
                                return Executors.newSingleThreadExecutor();
                            }
                        });
            }
        });
    }
}
