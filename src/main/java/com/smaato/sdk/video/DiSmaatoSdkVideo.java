/*
 * Builds the dependency registry for the video module. It registers factories for the error
 * mapper, the video factory and the SDK video instance; the instance factory pulls its
 * collaborators from the injector, including a repository, user info factory and logger that are
 * not registered here.
 */
package com.smaato.sdk.video;

import android.support.annotation.NonNull;

import com.smaato.sdk.core.ad.DiAdLayer;
import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.log.DiLogLayer;
import com.smaato.sdk.video.ad.VideoFactory;
import com.smaato.sdk.video.repository.VideoRepository;

public final class DiSmaatoSdkVideo {

    private DiSmaatoSdkVideo() {
    }

    @NonNull
    public static DiRegistry createSmaatoSdkVideoRegistry() {
        return DiRegistry.of(registry -> {
            // Each di.get runs only when the instance is first requested, so the mapper and
            // factory registered below are available by then.
            registry.registerFactory(SmaatoSdkVideoInstance.class, (DiConstructor di) -> new SmaatoSdkVideoInstance(
                    di.get(VideoFactory.class),
                    di.get(VideoRepository.class),
                    di.get(VideoErrorMapper.class),
                    DiAdLayer.getUserInfoFactoryFrom(di),
                    DiLogLayer.getLoggerFrom(di)));

            registry.registerFactory(VideoErrorMapper.class, di -> new VideoErrorMapper());

            registry.registerFactory(VideoFactory.class, di -> new VideoFactory());
        });
    }
}
