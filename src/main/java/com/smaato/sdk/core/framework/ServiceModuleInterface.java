package com.smaato.sdk.core.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.di.DiRegistry;

/**
 * A module that serves the ad modules rather than showing ads itself. The SDK finds it at start
 * (java.util.ServiceLoader), gives it the initialised ad modules, then adds its registry.
 */
public interface ServiceModuleInterface {

    /**
     * Called once per SDK start, before {@link #moduleDiRegistry()}.
     */
    void init(@NonNull Iterable<ModuleInterface> modules);

    @NonNull
    String version();

    @NonNull
    String moduleDiName();

    @Nullable
    DiRegistry moduleDiRegistry();
}
