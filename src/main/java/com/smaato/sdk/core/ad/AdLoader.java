/*
 * Runs one ad load end to end. It keeps the modules that fit the requested presenter class, wraps
 * them in one plugin, turns the requested format into a server format, and builds the server
 * request with extras and consent-filtered user data. It then tries a cached response under the
 * given key and, only when none arrives, asks the server through the connector. A response from
 * either source goes through the expiry check and the plugin's presenter builder, and outcomes go
 * to the listener if one is set. Failures after a response arrived are also reported with the
 * request time, and the requested flag makes each instance single-use.
 */
package com.smaato.sdk.core.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.ErrorReporting;
import com.smaato.sdk.core.GeoInfo;
import com.smaato.sdk.core.GeoInfoProvider;
import com.smaato.sdk.core.api.ApiAdRequest;
import com.smaato.sdk.core.api.ApiAdResponse;
import com.smaato.sdk.core.api.ApiConnector;
import com.smaato.sdk.core.datacollector.DataCollector;
import com.smaato.sdk.core.framework.ModuleInterface;
import com.smaato.sdk.core.framework.SomaApiContext;
import com.smaato.sdk.core.gdpr.PiiParam;
import com.smaato.sdk.core.gdpr.SomaGdprData;
import com.smaato.sdk.core.gdpr.SomaGdprDataSource;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.repository.AdRequestParams;
import com.smaato.sdk.core.repository.AdTypeStrategy;
import com.smaato.sdk.core.repository.RawDataStrategyFactory;
import com.smaato.sdk.core.util.Joiner;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.fi.NullableFunction;
import com.smaato.sdk.flow.Flow;
import com.smaato.sdk.flow.Subscription;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Loads one ad: asks the ad server (or the unified-bidding cache) and builds the presenter of the
 * response's format through the modules' plugins.
 */
public class AdLoader {

    /**
     * Kinds of load failure. Connector errors are converted by name through valueOf, which throws
     * IllegalArgumentException for a name with no matching constant here, so these constants must
     * keep covering the connector's error names.
     */
    public enum Error {
        NO_AD,
        BAD_REQUEST,
        PRESENTER_BUILDER_GENERIC,
        INVALID_RESPONSE,
        API,
        CONFIGURATION_ERROR,
        INTERNAL,
        NETWORK,
        NO_CONNECTION,
        CREATIVE_RESOURCE_EXPIRED,
        TTL_EXPIRED,
        CANCELLED,
        NO_MANDATORY_CACHE,
        CACHE_LIMIT_REACHED
    }

    /**
     * Told of the end of a load.
     */
    public interface Listener {
        void onAdLoadSuccess(@NonNull AdLoader adLoader, @NonNull AdPresenter adPresenter);

        void onAdLoadError(@NonNull AdLoader adLoader, @NonNull AdLoaderException adLoaderException);
    }

    @NonNull
    private final Logger logger;
    @NonNull
    private final Iterable<? extends ModuleInterface> moduleInterfaces;
    @NonNull
    private final NullableFunction<ModuleInterface, AdLoaderPlugin> adLoaderPluginResolvingFunction;
    @NonNull
    private final ApiConnector apiConnector;
    @NonNull
    private final ApiAdResponseCache apiAdResponseCache;
    @NonNull
    private final RawDataStrategyFactory rawDataStrategyFactory;
    @NonNull
    private final DataCollector dataCollector;
    @NonNull
    private final SomaGdprDataSource gdprDataSource;
    @Nullable
    private final ErrorReporting errorReporting;
    /**
     * The first load flips this flag; any later load sees it already set and fails without
     * starting anything.
     */
    @NonNull
    private final AtomicBoolean requested = new AtomicBoolean();
    /**
     * Stored when the load starts, before any cache or network step, and passed with every error
     * report made by the fail overload that takes a context.
     */
    private long requestTimeMillis;
    /**
     * Volatile because builder callbacks may arrive on any thread. Each notification reads it once
     * into a local, so a listener cleared meanwhile is either called once or skipped, and never
     * dereferenced as null.
     */
    @Nullable
    private volatile Listener listener;

    /**
     * @param moduleInterfaces                the initialised modules
     * @param adLoaderPluginResolvingFunction gives a module's plugin
     * @param apiConnector                    a connector of this loader's own
     * @param errorReporting                  told of the errors of ad responses that arrived, or null
     */
    public AdLoader(@NonNull Logger logger, @NonNull Iterable<? extends ModuleInterface> moduleInterfaces,
                    @NonNull NullableFunction<ModuleInterface, AdLoaderPlugin> adLoaderPluginResolvingFunction,
                    @NonNull ApiConnector apiConnector, @NonNull ApiAdResponseCache apiAdResponseCache,
                    @NonNull RawDataStrategyFactory rawDataStrategyFactory,
                    @NonNull DataCollector dataCollector, @NonNull SomaGdprDataSource gdprDataSource,
                    @Nullable ErrorReporting errorReporting) {
        this.logger = Objects.requireNonNull(logger);
        this.moduleInterfaces = Objects.requireNonNull(moduleInterfaces);
        this.adLoaderPluginResolvingFunction = Objects.requireNonNull(adLoaderPluginResolvingFunction);
        this.apiConnector = Objects.requireNonNull(apiConnector);
        this.apiAdResponseCache = Objects.requireNonNull(apiAdResponseCache);
        this.rawDataStrategyFactory = Objects.requireNonNull(rawDataStrategyFactory);
        this.dataCollector = Objects.requireNonNull(dataCollector);
        this.gdprDataSource = Objects.requireNonNull(gdprDataSource);
        // Only error reporting may be null. Without it, failures are still logged and sent to the
        // listener but are not reported.
        this.errorReporting = errorReporting;
    }

    /**
     * Can be set or cleared at any time. While no listener is set, errors are only logged and
     * successes are dropped.
     */
    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    /**
     * Loads the ad with the plugins of all modules; a cached unified-bidding response is looked up
     * under "publisherId_adSpaceId". A loader loads once.
     */
    public void requestAd(@NonNull AdRequest adRequest) {
        final AdSettings adSettings = adRequest.getAdSettings();
        // For example, publisher "1100" and ad space "130" give the key "1100_130". The null
        // presenter class keeps every module.
        load(null, Joiner.join("_", Arrays.asList(adSettings.getPublisherId(), adSettings.getAdSpaceId())), adRequest);
    }

    /**
     * Loads the ad with the plugins of the modules whose presenters are of the strategy's class; a
     * cached unified-bidding response is looked up under the strategy's key. A loader loads once.
     */
    public void requestAd(@NonNull AdTypeStrategy adTypeStrategy, @NonNull AdRequest adRequest) {
        // Both the module filter and the cache key come from the strategy, so strategies with the
        // same key look up the same cached responses.
        load(adTypeStrategy.getAdPresenterClass(), adTypeStrategy.getUniqueKey(), adRequest);
    }

    private void load(@Nullable Class<? extends AdPresenter> adPresenterClass, @NonNull String key,
                      @NonNull AdRequest adRequest) {
        // compareAndSet lets exactly one call through even when two threads race. The other call
        // reports INTERNAL to the listener and leaves the winning load running.
        if (!requested.compareAndSet(false, true)) {
            fail(Error.INTERNAL, "An AdLoader loads one ad only");
            return;
        }
        requestTimeMillis = System.currentTimeMillis();
        final List<ModuleInterface> modules = new ArrayList<>();
        for (ModuleInterface moduleInterface : moduleInterfaces) {
            // isAssignableFrom keeps a module when its supported presenter interface is the
            // strategy's class or a subtype of it. A module whose interface is a supertype or is
            // unrelated is skipped.
            if (adPresenterClass == null || adPresenterClass.isAssignableFrom(moduleInterface.getSupportedAdPresenterInterface())) {
                modules.add(moduleInterface);
            }
        }
        final AdLoaderPlugin plugin = new CoreAdLoaderPlugin(logger, modules, adLoaderPluginResolvingFunction);
        final AdSettings adSettings = adRequest.getAdSettings();
        final AdFormat serverAdFormat = plugin.resolveAdFormatToServerAdFormat(adSettings.getAdFormat(), logger);
        // Checked before any cache or network work, so an unsupported format fails at once with
        // CONFIGURATION_ERROR. Nothing is reported because no response exists yet.
        if (serverAdFormat == null) {
            fail(Error.CONFIGURATION_ERROR, "No module supports ads of format " + adSettings.getAdFormat());
            return;
        }
        // The extras start from the requested format, then get the plugin's additions, and after
        // those the mediation parameters as string pairs.
        final ApiAdRequestExtras extras = new ApiAdRequestExtras(adSettings.getAdFormat());
        plugin.addApiAdRequestExtras(extras);
        for (Map.Entry<String, String> parameter : adSettings.getMediationParameters().entrySet()) {
            extras.addApiParamExtra(parameter.getKey(), parameter.getValue());
        }
        final AdRequestParams adRequestParams = adRequest.getAdRequestParams();
        // The unified-bidding id is null when the request has no params. The parameter map is the
        // extras plus the GDPR and user fields from withPersonalData.
        final ApiAdRequest apiAdRequest = new ApiAdRequest(adSettings.getPublisherId(), adSettings.getAdSpaceId(),
                serverAdFormat, adSettings.getWidth(), adSettings.getHeight(),
                adRequestParams == null ? null : adRequestParams.getUBUniqueId(),
                withPersonalData(extras.apiParamExtras(), adRequest.getUserInfo()));
        // The strategy made for this key and these params reads the response cache. The subscriber
        // uses a cached hit if one arrives, and falls back to the server when the stream
        // completes.
        rawDataStrategyFactory.create(key, adRequestParams).apply(apiAdResponseCache).subscribe(new Flow.Subscriber<ApiAdResponse>() {
            private boolean cached;

            @Override
            public void onSubscribe(@NonNull Subscription subscription) {
                // Only one response is wanted, so at most one item is requested.
                subscription.request(1);
            }

            @Override
            public void onNext(@NonNull ApiAdResponse apiAdResponse) {
                // Set first so that onComplete skips the server request once a cached response has
                // been used.
                cached = true;
                logger.debug(LogDomain.AD, "Using the cached ad response of %s", key);
                // Removed at once so the same cached response is not handed to a second load.
                apiAdResponseCache.remove(key);
                buildPresenter(plugin, new SomaApiContext(apiAdRequest, apiAdResponse));
            }

            @Override
            public void onError(@NonNull Throwable error) {
                // Errors that are already an AdLoaderException keep their own kind; anything else
                // is wrapped as INTERNAL. Nothing is reported here because no response was used.
                notifyError(error instanceof AdLoaderException ? (AdLoaderException) error
                        : new AdLoaderException(Error.INTERNAL, new Exception(error)));
            }

            @Override
            public void onComplete() {
                // This also runs after a cache hit, so only this flag keeps a network load from
                // starting as well.
                if (!cached) {
                    apiConnector.performApiAdRequest(apiAdRequest, new ApiConnector.Listener() {
                        @Override
                        public void onAdRequestSuccess(@NonNull ApiConnector connector, @NonNull ApiAdResponse apiAdResponse) {
                            buildPresenter(plugin, new SomaApiContext(apiAdRequest, apiAdResponse));
                        }

                        @Override
                        public void onAdRequestError(@NonNull ApiConnector connector, @NonNull ApiConnector.Error error,
                                                     @NonNull String message) {
                            // each ApiConnector.Error has the name of an AdLoader.Error
                            fail(Error.valueOf(error.name()), message);
                        }
                    });
                }
            }
        });
    }

    private void buildPresenter(@NonNull AdLoaderPlugin plugin, @NonNull SomaApiContext somaApiContext) {
        // Checked first, for cached and fresh responses alike. An expired response yields
        // TTL_EXPIRED, which is reported together with its context.
        if (somaApiContext.getApiAdResponse().getExpiration().isExpired()) {
            fail(somaApiContext, new AdLoaderException(Error.TTL_EXPIRED, new Exception("The ad response has expired")));
            return;
        }
        final AdFormat adFormat = somaApiContext.getApiAdResponse().getAdFormat();
        final AdPresenterBuilder builder = plugin.getAdPresenterBuilder(adFormat);
        // A response in a format that none of the kept modules can build fails with
        // PRESENTER_BUILDER_GENERIC, and it is reported because a response exists.
        if (builder == null) {
            fail(somaApiContext, new AdLoaderException(Error.PRESENTER_BUILDER_GENERIC,
                    new Exception("No module builds presenters of format " + adFormat)));
            return;
        }
        builder.buildAdPresenter(somaApiContext, new AdPresenterBuilder.Listener() {
            @Override
            public void onAdPresenterBuildSuccess(@NonNull AdPresenterBuilder adPresenterBuilder, @NonNull AdPresenter adPresenter) {
                // Read once into a local because the build may finish on another thread while
                // setListener changes the field.
                final Listener current = listener;
                if (current != null) {
                    current.onAdLoadSuccess(AdLoader.this, adPresenter);
                }
            }

            @Override
            public void onAdPresenterBuildError(@NonNull AdPresenterBuilder adPresenterBuilder, @NonNull AdLoaderException exception) {
                fail(somaApiContext, exception);
            }
        });
    }

    /**
     * Notifies the error of an ad response that arrived, and reports it when error reporting is
     * registered.
     */
    private void fail(@NonNull SomaApiContext somaApiContext, @NonNull AdLoaderException exception) {
        // The report carries the context, which holds both the request and the response, along
        // with the error kind and the start time recorded by load.
        if (errorReporting != null) {
            errorReporting.report(somaApiContext, exception.getErrorType(), requestTimeMillis);
        }
        notifyError(exception);
    }

    /**
     * Used for failures before any response exists, such as a second load, an unsupported format
     * or a connector error, so nothing is reported.
     */
    private void fail(@NonNull Error error, @NonNull String message) {
        notifyError(new AdLoaderException(error, new Exception(message)));
    }

    private void notifyError(@NonNull AdLoaderException exception) {
        // Logged before the listener is told, so failures are visible even when no listener is
        // set.
        logger.error(LogDomain.AD, "Ad load failed: %s", exception);
        final Listener current = listener;
        if (current != null) {
            current.onAdLoadError(this, exception);
        }
    }

    /**
     * The parameters with the GDPR status and consent, the user's data that the consent allows, and
     * the keywords, search query, region and language, which no consent governs.
     */
    @NonNull
    private Map<String, Object> withPersonalData(@NonNull Map<String, Object> extras, @Nullable UserInfo userInfo) {
        // Copied so the map of extras passed in is left untouched and the added keys stay in this
        // request only.
        final Map<String, Object> parameters = new HashMap<>(extras);
        final SomaGdprData gdprData = gdprDataSource.getSomaGdprData();
        final Boolean gdprEnabled = gdprData.isGdprEnabled();
        // The value is boxed and nullable. An unknown GDPR state sends no gdpr key, true sends 1
        // and false sends 0.
        if (gdprEnabled != null) {
            parameters.put("gdpr", gdprEnabled ? 1 : 0);
        }
        // An empty consent string adds no gdpr_consent key.
        if (!gdprData.getConsentString().isEmpty()) {
            parameters.put("gdpr_consent", gdprData.getConsentString());
        }
        // Without user info, only the extras and the GDPR fields are sent; coppa, location and the
        // rest all need it.
        if (userInfo == null) {
            return parameters;
        }
        // COPPA is sent as 1 or 0 whenever user info exists, whatever the consent.
        parameters.put("coppa", userInfo.getCoppa() ? 1 : 0);
        // The provider works from the collector, the consent data and the user info. A null result
        // sends no lat, long or geotype keys.
        final GeoInfo geoInfo = new GeoInfoProvider(dataCollector, gdprData).get(userInfo);
        if (geoInfo != null) {
            parameters.put("lat", geoInfo.getFormattedLatitude());
            parameters.put("long", geoInfo.getFormattedLongitude());
            parameters.put("geotype", GeoTypeMapper.toCode(geoInfo.getGeoType()));
        }
        // Gender, age and zip each need both a value and consent for their own PII kind. If either
        // is missing, the key is left out.
        if (userInfo.getGender() != null && gdprData.isUsageAllowedFor(PiiParam.GENDER)) {
            parameters.put("gender", userInfo.getGender().name().toLowerCase(Locale.ROOT));
        }
        if (userInfo.getAge() != null && gdprData.isUsageAllowedFor(PiiParam.AGE)) {
            parameters.put("age", userInfo.getAge());
        }
        if (userInfo.getZip() != null && gdprData.isUsageAllowedFor(PiiParam.ZIP)) {
            parameters.put("zip", userInfo.getZip());
        }
        // the ad request leaves out the values that are null
        parameters.put("keywords", userInfo.getKeywords());
        parameters.put("searchquery", userInfo.getSearchQuery());
        parameters.put("region", userInfo.getRegion());
        parameters.put("language", userInfo.getLanguage());
        return parameters;
    }
}
