/*
 * Serves AdFormat.NATIVE: it resolves NATIVE to itself for the server, and its AdLoaderPlugin
 * builds a NativeAdPresenter from each ad response. The builder reads the logger, NetworkClient
 * and Context resources from the DI container the factory receives, and passes them with the
 * SomaApiContext to NativeAdPresenter.create. NativeAd.loadAd asks the repository for
 * NativeAdPresenter, the interface this module names.
 */
package com.smaato.sdk.nativead;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.BuildConfig;
import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.ad.AdLoader;
import com.smaato.sdk.core.ad.AdLoaderException;
import com.smaato.sdk.core.ad.AdLoaderPlugin;
import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.ad.AdPresenterBuilder;
import com.smaato.sdk.core.ad.ApiAdRequestExtras;
import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.framework.ModuleInterface;
import com.smaato.sdk.core.framework.SomaApiContext;
import com.smaato.sdk.core.log.DiLogLayer;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.network.NetworkClient;

import org.json.JSONException;

/**
 * The native ad module (listed in META-INF/services): it asks the ad server for
 * {@link AdFormat#NATIVE} ads and builds the presenters of {@link NativeAd}.
 */
public final class NativeAdModuleInterface implements ModuleInterface {

    @NonNull
    @Override
    public String version() {
        return BuildConfig.VERSION_NAME;
    }

    @NonNull
    @Override
    public String moduleDiName() {
        return "NativeAdModuleInterface";
    }

    @Nullable
    @Override
    public DiRegistry moduleDiRegistry() {
        // No DI registry of its own; the builder reads what it needs from the container given to
        // the factory.
        return null;
    }

    @Override
    public void init() {
    }

    @Override
    public boolean isInitialised() {
        // There is nothing to initialise, so it is always ready.
        return true;
    }

    @NonNull
    @Override
    public Class<? extends AdPresenter> getSupportedAdPresenterInterface() {
        return NativeAdPresenter.class;
    }

    @Override
    public boolean isFormatSupported(@NonNull AdFormat adFormat, @NonNull Logger logger) {
        // NATIVE is the only format; resolveAdFormatToServerAdFormat relies on this check.
        return adFormat == AdFormat.NATIVE;
    }

    @NonNull
    @Override
    public ClassFactory<AdLoaderPlugin> getAdLoaderPluginFactory() {
        // The container is only captured here; its lookups run on each build, not when the plugin
        // is made.
        return di -> new AdLoaderPlugin() {
            @Nullable
            @Override
            public AdPresenterBuilder getAdPresenterBuilder(@NonNull AdFormat adFormat) {
                // Any other format gets null, so this plugin builds only native presenters.
                return adFormat != AdFormat.NATIVE ? null : new AdPresenterBuilder() {
                    @Override
                    public void buildAdPresenter(@NonNull SomaApiContext somaApiContext, @NonNull Listener listener) {
                        final NativeAdPresenter presenter;
                        try {
                            // Either exception from create is turned into a build error instead of
                            // reaching the loader.
                            presenter = NativeAdPresenter.create(DiLogLayer.getLoggerFrom(di), di.get(NetworkClient.class),
                                    di.get(Context.class).getResources(), somaApiContext);
                        } catch (JSONException | NumberFormatException e) {
                            // The exception is wrapped as INVALID_RESPONSE with the original as
                            // its cause. The return keeps the listener from also getting a
                            // success, so each build reports exactly once.
                            listener.onAdPresenterBuildError(this, new AdLoaderException(AdLoader.Error.INVALID_RESPONSE, e));
                            return;
                        }
                        // Reached only when create returned a presenter.
                        listener.onAdPresenterBuildSuccess(this, presenter);
                    }
                };
            }

            @Override
            public void addApiAdRequestExtras(@NonNull ApiAdRequestExtras apiAdRequestExtras) {
            }

            @Nullable
            @Override
            public AdFormat resolveAdFormatToServerAdFormat(@NonNull AdFormat adFormat, @NonNull Logger logger) {
                // NATIVE maps to NATIVE and any other format to null; for example, INTERSTITIAL
                // yields null.
                return isFormatSupported(adFormat, logger) ? adFormat : null;
            }
        };
    }
}
