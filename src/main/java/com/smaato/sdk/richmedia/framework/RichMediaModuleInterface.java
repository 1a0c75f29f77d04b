/*
 * Base of the banner and interstitial rich media modules, which differ in their DI name, their
 * presenter interface and, for the banner, the registry it returns. The loader plugin that the
 * factory builds first looks up the name shaper in the DI container. It then looks up the
 * AdPresenterBuilder registered under the name shaped from RICH_MEDIA and this presenter class.
 * init only sets a flag.
 */
package com.smaato.sdk.richmedia.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.ad.AdLoaderPlugin;
import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.ad.AdPresenterBuilder;
import com.smaato.sdk.core.ad.AdPresenterNameShaper;
import com.smaato.sdk.core.ad.ApiAdRequestExtras;
import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.framework.ModuleInterface;
import com.smaato.sdk.core.log.Logger;

/**
 * A rich media module for one kind of presenter: it supports RICH_MEDIA and builds its presenters
 * with the builder that {@link com.smaato.sdk.richmedia.ad.RichMediaModule#registry} registers for
 * the presenter.
 */
abstract class RichMediaModuleInterface implements ModuleInterface {

    /**
     * The names under which the rich media classes are registered (RichMediaModule's appId and
     * secret).
     */
    static final String DI_NAME = "RichMediaModule";
    /**
     * The banner module passes both names to RichMediaModule.registry and to
     * DiRichMediaAdLayer.createRegistry.
     */
    static final String DI_SECRET = "RichMediaModule.VisibilityTracker";

    @NonNull
    private final String moduleDiName;
    @NonNull
    private final Class<? extends AdPresenter> presenterClass;
    /**
     * volatile, so a flag set by init on one thread is seen by isInitialised on another.
     */
    private volatile boolean initialised;

    RichMediaModuleInterface(@NonNull String moduleDiName, @NonNull Class<? extends AdPresenter> presenterClass) {
        this.moduleDiName = moduleDiName;
        this.presenterClass = presenterClass;
    }

    @NonNull
    @Override
    public String version() {
        // the module API version that unified bidding joins (UnifiedBiddingModuleInterface)
        return "21.0.0";
    }

    @NonNull
    @Override
    public String moduleDiName() {
        return moduleDiName;
    }

    @Nullable
    @Override
    public DiRegistry moduleDiRegistry() {
        // Only the banner subclass returns a registry; the interstitial one keeps this null.
        return null;
    }

    @Override
    public void init() {
        initialised = true;
    }

    @Override
    public boolean isInitialised() {
        return initialised;
    }

    @NonNull
    @Override
    public Class<? extends AdPresenter> getSupportedAdPresenterInterface() {
        return presenterClass;
    }

    @Override
    public boolean isFormatSupported(@NonNull AdFormat adFormat, @NonNull Logger logger) {
        return adFormat == AdFormat.RICH_MEDIA;
    }

    @NonNull
    @Override
    public ClassFactory<AdLoaderPlugin> getAdLoaderPluginFactory() {
        return di -> new AdLoaderPlugin() {
            @Nullable
            @Override
            public AdPresenterBuilder getAdPresenterBuilder(@NonNull AdFormat adFormat) {
                // Any other format yields null. For RICH_MEDIA, the shaper turns the format and
                // presenter class into the name the builder was registered under, and both lookups
                // are made on every call.
                return adFormat != AdFormat.RICH_MEDIA ? null : di.get(
                        di.get(AdPresenterNameShaper.class).shapeName(AdFormat.RICH_MEDIA, presenterClass), AdPresenterBuilder.class);
            }

            @Override
            public void addApiAdRequestExtras(@NonNull ApiAdRequestExtras apiAdRequestExtras) {
            }

            @Nullable
            @Override
            public AdFormat resolveAdFormatToServerAdFormat(@NonNull AdFormat adFormat, @NonNull Logger logger) {
                // RICH_MEDIA maps to itself and every other format to null, as isFormatSupported
                // decides.
                return isFormatSupported(adFormat, logger) ? adFormat : null;
            }
        };
    }
}
