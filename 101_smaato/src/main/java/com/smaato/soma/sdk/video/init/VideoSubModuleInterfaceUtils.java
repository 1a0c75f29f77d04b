/*
 * Turns each video sub-module into its own dependency registry. getDiOfModules maps the list one
 * element at a time through buildModuleRegistry, so the result has one registry per module, in the
 * same order. Each registry holds that module's ad-loader plugin factory, with the module's own
 * registry merged into it.
 */
package com.smaato.soma.sdk.video.init;

import android.support.annotation.NonNull;

import com.smaato.soma.sdk.core.ad.AdLoaderPlugin;
import com.smaato.soma.sdk.core.di.ClassFactory;
import com.smaato.soma.sdk.core.di.DiRegistry;
import com.smaato.soma.sdk.core.util.Objects;
import com.smaato.soma.sdk.core.util.collections.Lists;
import com.smaato.soma.sdk.video.framework.VideoSubModuleInterface;

import java.util.List;

public final class VideoSubModuleInterfaceUtils {

    private VideoSubModuleInterfaceUtils() {
    }

    @NonNull
    public static List<DiRegistry> getDiOfModules(@NonNull List<VideoSubModuleInterface> validModuleInterfaces) {
        Objects.requireNonNull(validModuleInterfaces);
        return Lists.map(validModuleInterfaces, VideoSubModuleInterfaceUtils::buildModuleRegistry);
    }

    @NonNull
    private static DiRegistry buildModuleRegistry(@NonNull VideoSubModuleInterface subModuleInterface) {
        Objects.requireNonNull(subModuleInterface);
        // Registers the plugin factory under the module's DI name and AdLoaderPlugin.class.
        // addFrom then merges the module's own registry into the same result. The factory goes
        // through requireNonNull before it is cast to ClassFactory.
        return DiRegistry.of(diRegistry -> diRegistry.registerFactory(
                subModuleInterface.moduleDiName(), AdLoaderPlugin.class, (ClassFactory) Objects.requireNonNull(subModuleInterface.getAdLoaderPluginFactory())))
                .addFrom(subModuleInterface.moduleDiRegistry());
    }
}
