/*
 * Turns video sub-modules into dependency-injection registries. Each registry registers the
 * module's AdLoaderPlugin factory under the module's DI name and then merges in the module's own
 * registry, if any. getDiOfModules applies this to a list of modules, producing one registry per
 * module.
 */
package com.smaato.sdk.video.init;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smaato.sdk.core.ad.AdLoaderPlugin;
import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.collections.Lists;
import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.core.util.fi.NullableFunction;
import com.smaato.sdk.video.framework.VideoSubModuleInterface;

import java.util.List;

public final class VideoSubModuleInterfaceUtils {
    private VideoSubModuleInterfaceUtils() {}

    /**
     * Builds a DiRegistry for each of the given modules.
     */
    @NonNull
    public static List<DiRegistry> getDiOfModules(@NonNull List<VideoSubModuleInterface> validModuleInterfaces) {
        Objects.requireNonNull(validModuleInterfaces);
        // A null element in the list fails the requireNonNull check in buildModuleRegistry.
        return Lists.map(validModuleInterfaces,
                new NullableFunction<VideoSubModuleInterface, DiRegistry>() {
                    @Nullable
                    @Override
                    public DiRegistry apply(@NonNull VideoSubModuleInterface input) {
                        return buildModuleRegistry(input);
                    }
                });
    }

    @NonNull
    static DiRegistry buildModuleRegistry(@NonNull final VideoSubModuleInterface subModuleInterface) {
        Objects.requireNonNull(subModuleInterface);
        // The module's own registry is passed to addFrom as returned, and the interface allows it
        // to be null for modules with no dependencies.
        return DiRegistry.of(new Consumer<DiRegistry>() {
            @Override
            public void accept(DiRegistry diR) {
                // The factory is checked for null when this registration runs, so a module
                // returning no factory fails here rather than at a later lookup.
                diR.registerFactory(subModuleInterface.moduleDiName(), AdLoaderPlugin.class,
                        Objects.requireNonNull(subModuleInterface.getAdLoaderPluginFactory()));
            }
        }).addFrom(subModuleInterface.moduleDiRegistry());
    }
}
