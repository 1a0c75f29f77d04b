/*
 * Contract each video sub-module fulfils: a version, the name its AdLoaderPlugin factory is
 * registered under, an optional extra registry, the factory itself, and a per-format support check
 * used for routing.
 */
package com.smaato.sdk.video.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.ad.AdLoaderPlugin;
import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiRegistry;

public interface VideoSubModuleInterface {
    @NonNull
    String version();

    @NonNull
    String moduleDiName();

    /**
     * @return null if module does not need any dependency registry
     */
    @Nullable
    DiRegistry moduleDiRegistry();

    @NonNull
    ClassFactory<AdLoaderPlugin> getAdLoaderPluginFactory();

    boolean isFormatSupported(@NonNull AdFormat adFormat);
}
