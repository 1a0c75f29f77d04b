/*
 * Serves as the shared base of the client-side mediation modules. Each subclass fixes a DI name,
 * the presenter interface it reports and a factory for its presenter. The ad loader gets a plugin
 * from getAdLoaderPluginFactory, and that plugin's builder answers only the CSM format. The
 * builder decodes the response body with the response's own charset, parses it into a CsmAdObject,
 * passes the context and that object to the subclass's factory, and starts the presenter's load on
 * the UI thread. A parse failure is reported to the builder's listener as an invalid response
 * instead. The only mutable state is the initialised flag that init sets.
 */
package com.smaato.sdk.core.csm;

import android.app.Application;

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
import com.smaato.sdk.core.api.ApiAdResponse;
import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.framework.ModuleInterface;
import com.smaato.sdk.core.framework.SomaApiContext;
import com.smaato.sdk.core.log.DiLogLayer;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.util.Threads;
import com.smaato.sdk.core.util.fi.BiFunction;

import org.json.JSONException;

import java.nio.charset.Charset;

/**
 * A client-side mediation module for one kind of presenter: it supports {@link AdFormat#CSM}, the
 * format of an ad response that names other networks' adapters instead of carrying an ad (the ad
 * server may answer any request so), and builds presenters that load the ad through those
 * adapters ({@link CsmAdPresenter}).
 */
abstract class CsmModuleInterface implements ModuleInterface {

    @NonNull
    private final String moduleDiName;
    @NonNull
    private final Class<? extends AdPresenter> presenterClass;
    @NonNull
    private final BiFunction<SomaApiContext, CsmAdObject, CsmAdPresenter<?>> presenterFactory;
    /**
     * init writes this flag and isInitialised reads it, possibly on other threads; volatile makes
     * the write visible without locking. It starts false, and nothing here resets it.
     */
    private volatile boolean initialised;

    CsmModuleInterface(@NonNull String moduleDiName, @NonNull Class<? extends AdPresenter> presenterClass,
                       @NonNull BiFunction<SomaApiContext, CsmAdObject, CsmAdPresenter<?>> presenterFactory) {
        this.moduleDiName = moduleDiName;
        this.presenterClass = presenterClass;
        this.presenterFactory = presenterFactory;
    }

    @NonNull
    @Override
    public String version() {
        // not the module API version that unified bidding joins: CSM is no prebid format
        return BuildConfig.VERSION_NAME;
    }

    @NonNull
    @Override
    public String moduleDiName() {
        return moduleDiName;
    }

    @Nullable
    @Override
    public DiRegistry moduleDiRegistry() {
        // This module registers no classes of its own, so it returns null, as the @Nullable
        // contract allows.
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
        // Only CSM is accepted; the logger is not consulted.
        return adFormat == AdFormat.CSM;
    }

    @NonNull
    @Override
    public ClassFactory<AdLoaderPlugin> getAdLoaderPluginFactory() {
        // Each call of the factory makes a fresh plugin bound to the given DI constructor.
        // Application and the logger are read from that constructor only when a presenter is
        // actually built.
        return di -> new AdLoaderPlugin() {
            @Nullable
            @Override
            public AdPresenterBuilder getAdPresenterBuilder(@NonNull AdFormat adFormat) {
                // Any format other than CSM gets no builder, which keeps this plugin out of loads
                // for other formats.
                return adFormat != AdFormat.CSM ? null : new AdPresenterBuilder() {
                    @Override
                    public void buildAdPresenter(@NonNull SomaApiContext somaApiContext, @NonNull Listener listener) {
                        final ApiAdResponse response = somaApiContext.getApiAdResponse();
                        final CsmAdObject adObject;
                        try {
                            // Charset.forName throws a RuntimeException on a null, illegal or
                            // unsupported name, a null body fails in the String constructor, and
                            // parse may throw JSONException. Each of these ends in
                            // INVALID_RESPONSE, and the return stops before any presenter is made.
                            adObject = CsmAdObject.parse(new String(response.getBody(), Charset.forName(response.getCharset())));
                        } catch (JSONException | RuntimeException e) {
                            listener.onAdPresenterBuildError(this, new AdLoaderException(AdLoader.Error.INVALID_RESPONSE, e));
                            return;
                        }
                        // The subclass's factory, for example InterstitialCsmAdPresenter::new,
                        // turns the context and the parsed object into the presenter.
                        final CsmAdPresenter<?> presenter = presenterFactory.apply(somaApiContext, adObject);
                        final Application application = di.get(Application.class);
                        final Logger logger = DiLogLayer.getLoggerFrom(di);
                        // Loading is posted to the UI thread. This builder and the listener go to
                        // load, because this method never reports success itself; only the error
                        // path above calls the listener directly.
                        Threads.runOnUi(() -> presenter.load(CsmActivityTracker.getContext(application), logger, this, listener));
                    }
                };
            }

            @Override
            public void addApiAdRequestExtras(@NonNull ApiAdRequestExtras apiAdRequestExtras) {
            }

            @Nullable
            @Override
            public AdFormat resolveAdFormatToServerAdFormat(@NonNull AdFormat adFormat, @NonNull Logger logger) {
                // Passes CSM through unchanged as the server format and maps every other format to
                // null. It reuses isFormatSupported, so the two checks always agree.
                return isFormatSupported(adFormat, logger) ? adFormat : null;
            }
        };
    }
}
