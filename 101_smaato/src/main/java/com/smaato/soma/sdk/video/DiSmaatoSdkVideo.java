/*
 * Builds the dependency registry for the video module. It binds factories for the video instance,
 * the error mapper and the video factory. The instance factory resolves its VideoRepository, user
 * info provider and logger from the container each time it runs.
 */
package com.smaato.soma.sdk.video;

import android.support.annotation.NonNull;

import com.smaato.soma.sdk.core.ad.DiAdLayer;
import com.smaato.soma.sdk.core.di.DiRegistry;
import com.smaato.soma.sdk.core.log.DiLogLayer;
import com.smaato.soma.sdk.video.ad.VideoFactory;
import com.smaato.soma.sdk.video.repository.VideoRepository;

public final class DiSmaatoSdkVideo {

    private DiSmaatoSdkVideo() {
    }

    @NonNull
    public static DiRegistry createSmaatoSdkVideoRegistry() {
        return DiRegistry.of(registry -> {
            // SmaatoSdkVideoInstance is wired from five container lookups, so every one of them
            // must be resolvable when the instance is first requested.
            registry.registerFactory(SmaatoSdkVideoInstance.class, di -> new SmaatoSdkVideoInstance(di.get(VideoFactory.class), di.get(VideoRepository.class), di.get(VideoErrorMapper.class), DiAdLayer.getUserInfoFactoryFrom(di), DiLogLayer.getLoggerFrom(di)));
            registry.registerFactory(VideoErrorMapper.class, di -> new VideoErrorMapper());
            registry.registerFactory(VideoFactory.class, di -> new VideoFactory());
        });
    }
}
