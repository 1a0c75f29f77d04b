package com.smaato.soma.sdk.video.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smaato.soma.sdk.core.ad.AdFormat;
import com.smaato.soma.sdk.core.ad.AdLoaderPlugin;
import com.smaato.soma.sdk.core.di.ClassFactory;
import com.smaato.soma.sdk.core.di.DiRegistry;

/**
 * Interface implemented by specific video requests modules.
 * It is a part of DI mechanism to provide {@link AdLoaderPlugin}.
 */
public interface VideoSubModuleInterface {

    /**
     * Check if specific {@link AdFormat} is supported/implemented by this module.
     *
     * @param adFormat {@link AdFormat} to be checked for support.
     * @return true if the {@link AdFormat} is supported by the module or false otherwise.
     */
    boolean isFormatSupported(@NonNull AdFormat adFormat);

    /**
     * Delegate providing {@link AdLoaderPlugin} to specific video sub module.
     *
     * @return for method {@link ModuleInterface#moduleDiRegistry()} returns {@link ClassFactory} of {@link AdLoaderPlugin}
     * for the same module and use given {@link DiConstructor} to resolve there all direct or
     * indirect dependencies.
     */
    @NonNull
    ClassFactory<AdLoaderPlugin> getAdLoaderPluginFactory();

    /**
     * Version which is required to used the same library as the video module
     *
     * @return the version which will be used as a filter
     */
    @NonNull
    String version();


    /**
     * @return Unique name used for module di registration, @see {@link ModuleInterface#moduleDiName()}
     */
    @NonNull
    String moduleDiName();

    /**
     * @return Sub module di container.
     */
    @Nullable
    DiRegistry moduleDiRegistry();
}
