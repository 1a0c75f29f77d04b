package com.smaato.sdk.core.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.ad.AdLoaderPlugin;
import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.configcheck.ExpectedManifestEntries;
import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.log.Logger;

/**
 * An ad module that the SDK finds at start (java.util.ServiceLoader): it registers its classes and
 * lends the ad loader a plugin for the formats it supports.
 */
public interface ModuleInterface {

    @NonNull
    String version();

    @NonNull
    String moduleDiName();

    @Nullable
    DiRegistry moduleDiRegistry();

    void init();

    boolean isInitialised();

    @NonNull
    Class<? extends AdPresenter> getSupportedAdPresenterInterface();

    boolean isFormatSupported(@NonNull AdFormat adFormat, @NonNull Logger logger);

    @NonNull
    ClassFactory<AdLoaderPlugin> getAdLoaderPluginFactory();

    /**
     * What the module needs declared in the app's manifest, or null when it needs nothing.
     */
    @Nullable
    default ExpectedManifestEntries getExpectedManifestEntries() {
        return null;
    }
}
