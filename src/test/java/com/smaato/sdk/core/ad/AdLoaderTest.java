/*
 * Exercises ad loading end to end under Robolectric, with every request answered by a StubAdServer
 * that serves ad space 1001 as rich media and 1002 as video. Each setUp points ApiConnector at
 * that server through a system property, starts the SDK again and injects the static loader,
 * repository, response cache and expiration factory. Requests go either straight through AdLoader
 * (load) or through AdRepository under a cache key (loadThroughRepository), and both block on a
 * CompletableFuture until a listener hands back the presenter or the error type. TestModule
 * records the formats it is asked for, adds a query extra and keeps the SomaApiContext it builds
 * from, so tests can check both the server's query and the parsed response.
 */
package com.smaato.sdk.core.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.AndroidsInjector;
import com.smaato.sdk.core.Config;
import com.smaato.sdk.core.LatLng;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.api.ApiAdResponse;
import com.smaato.sdk.core.api.ApiConnector;
import com.smaato.sdk.core.api.ExpirationTimestampFactory;
import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.framework.ModuleInterface;
import com.smaato.sdk.core.framework.SomaApiContext;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.repository.AdRepository;
import com.smaato.sdk.core.repository.AdRequestParams;
import com.smaato.sdk.core.repository.AdTypeStrategy;
import com.smaato.sdk.core.util.diinjection.Inject;
import com.smaato.sdk.stub.server.StubAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Ad loading against the stand-in ad server, with the SDK started and a test module (listed in
 * src/test/resources/META-INF/services) standing in for the ad modules.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {

    /**
     * Incremented before each init, so every setUp passes a different publisher id ("551" on the
     * first run, then "552"); it is static, so the count carries over from one test to the next.
     */
    private static int starts;
    private StubAdServer server;

    /**
     * The injected fields are static because injectStatic fills the class's static fields; running
     * it again replaces them with whatever the injector returns at that moment, which some tests
     * do between two loads.
     */
    @Inject
    static AdLoader adLoader;
    @Inject
    static AdRepository adRepository;
    @Inject
    static ApiAdResponseCache responseCache;
    @Inject
    static ExpirationTimestampFactory expirationTimestampFactory;

    @Before
    public void setUp() throws Exception {
        // start() runs before adUrl() is read, so the property below gets the URL of the running
        // server.
        server = new StubAdServer().serve("1001", StubAdServer.Kind.RICH_MEDIA).serve("1002", StubAdServer.Kind.VIDEO).start();
        // Set before the SDK starts; tearDown clears it so later tests do not reach a stopped
        // server.
        System.setProperty(ApiConnector.AD_SERVER_URL_PROPERTY, server.adUrl());
        // Switched on before init, so from startup on TestModule reports every format as
        // supported.
        TestModule.active = true;
        SmaatoSdk.init(RuntimeEnvironment.getApplication(), Config.builder().build(), "55" + ++starts);
        // Injection follows init so the fields receive objects from the SDK that was just started.
        AndroidsInjector.injectStatic(AdLoaderTest.class);
        // The list is static and outlives a test, so clearing it here drops formats asked for by
        // earlier tests or during startup.
        TestModule.askedFormats.clear();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiConnector.AD_SERVER_URL_PROPERTY);
        // Switched off so the module stops claiming every format once the test is over.
        TestModule.active = false;
    }

    @Test
    public void configuredAdSpaceLoadsThroughTheModulesPlugin() throws Exception {
        // The cast only succeeds when load returned a presenter; an error type would throw
        // ClassCastException here.
        final AdPresenter presenter = (AdPresenter) load(request("1001", AdFormat.RICH_MEDIA, null));

        // requests() gives each request's query parameters as a map, in order of arrival; index 0
        // is this test's only request.
        final Map<String, String> query = server.requests().get(0);
        assertEquals("1001", query.get("adspace"));
        assertEquals("320", query.get("width"));
        assertEquals("50", query.get("height"));
        assertEquals("rich_media", query.get("format"));
        // "1" comes from the plugin's addApiAdRequestExtras, which shows that plugin extras reach
        // the query string.
        assertEquals("1", query.get("testextra"));
        // The plugin was asked for exactly one presenter builder, for RICH_MEDIA.
        assertEquals(Collections.singletonList(AdFormat.RICH_MEDIA), TestModule.askedFormats);
        final ApiAdResponse response = TestModule.context.getApiAdResponse();
        assertEquals(AdFormat.RICH_MEDIA, response.getAdFormat());
        assertEquals("1001-1", response.getSessionId());
        // TestModule's presenter copies the session id of the response it was built from, so this
        // links the returned presenter to the server's response.
        assertEquals(presenter.getSessionId(), response.getSessionId());
        assertTrue(response.getExpiration().getTimestamp() > System.currentTimeMillis());
        // The body is decoded with the response's own charset; the markup holds the requested
        // width of 320.
        assertTrue(new String(response.getBody(), response.getCharset()).contains("width:320px"));
    }

    @Test
    public void videoAdSpaceMapsToVideo() throws Exception {
        load(request("1002", AdFormat.VIDEO, null));
        assertEquals(AdFormat.VIDEO, TestModule.context.getApiAdResponse().getAdFormat());
        // Decoded as UTF-8, the video body carries a MediaFile element.
        assertTrue(new String(TestModule.context.getApiAdResponse().getBody(), "UTF-8").contains("<MediaFile"));
    }

    @Test
    public void gdprConsentGatesPersonalDataInTheRequest() throws Exception {
        // The GDPR flag is read from the app's default SharedPreferences under the IAB v1 key.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // These setters are global to the SDK; the finally block resets them so later tests do not
        // send this personal data.
        SmaatoSdk.setAge(30);
        SmaatoSdk.setLatLng(new LatLng(52.5, 13.4));
        SmaatoSdk.setKeywords("sports,news");
        SmaatoSdk.setLanguage("de");
        try {
            // commit() writes at once, so the flag is stored before the load reads it.
            preferences.edit().putString("IABConsent_SubjectToGDPR", "1").commit();
            load(request("1001", AdFormat.RICH_MEDIA, null));
            // Injects again before the second load, so that request runs with the objects the
            // injector returns now.
            AndroidsInjector.injectStatic(AdLoaderTest.class);
            preferences.edit().putString("IABConsent_SubjectToGDPR", "0").commit();
            load(request("1001", AdFormat.RICH_MEDIA, null));
        } finally {
            SmaatoSdk.setAge(null);
            SmaatoSdk.setLatLng(null);
            SmaatoSdk.setKeywords(null);
            SmaatoSdk.setLanguage(null);
        }
        final Map<String, String> withoutConsent = server.requests().get(0);
        // When the user is subject to GDPR and no consent is stored, age and location are left
        // out, while keywords and language are still sent; the assertion joins both into the
        // single string "sports,news de".
        assertEquals("1", withoutConsent.get("gdpr"));
        assertNull(withoutConsent.get("age"));
        assertNull(withoutConsent.get("lat"));
        assertEquals("sports,news de", withoutConsent.get("keywords") + " " + withoutConsent.get("language"));
        final Map<String, String> notSubject = server.requests().get(1);
        assertEquals("0", notSubject.get("gdpr"));
        assertEquals("30", notSubject.get("age"));
        // The latitude is formatted with six decimals: 52.5 becomes "52.500000".
        assertEquals("52.500000", notSubject.get("lat"));
        assertEquals("3", notSubject.get("geotype"));
    }

    @Test
    public void cachedUnifiedBiddingResponseIsUsedInsteadOfTheServer() throws Exception {
        // A ready-made response stands for an earlier bid; its session id "ub-7" is what the
        // request's ubUniqueId must match.
        final ApiAdResponse cached = ApiAdResponse.builder().adFormat(AdFormat.RICH_MEDIA).body("<html/>".getBytes("UTF-8"))
                .responseHeaders(Collections.emptyMap()).charset("UTF-8").requestUrl("prebid")
                .expiration(expirationTimestampFactory.createExpirationTimestampFor(Long.MAX_VALUE)).sessionId("ub-7").build();
        // Stored under the key that loadThroughRepository passes as the strategy's unique key.
        responseCache.save("ub_key_1", new AdResponseCacheEntry(cached, System.currentTimeMillis()));

        // The request's ubUniqueId "ub-7" picks the cached response, so the presenter carries the
        // cached session id and the SomaApiContext carries the same id in its request.
        assertEquals("ub-7", ((AdPresenter) loadThroughRepository("ub_key_1", request("1001", AdFormat.RICH_MEDIA, "ub-7"))).getSessionId());
        assertEquals("ub-7", TestModule.context.getApiAdRequest().getUbUniqueId());
        // The cached response was used and no query reached the server.
        assertTrue(server.requests().isEmpty());

        AndroidsInjector.injectStatic(AdLoaderTest.class);
        // With "ub-8" nothing matching is cached, so the loader fails with NO_MANDATORY_CACHE and
        // still sends no request.
        assertEquals(AdLoader.Error.NO_MANDATORY_CACHE, load(request("1001", AdFormat.RICH_MEDIA, "ub-8")));
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void fullPresenterCacheFailsTheNextLoadWithoutARequest() throws Exception {
        final List<Object> results = new CopyOnWriteArrayList<>();
        // Four loads under one key: the first three presenters are kept by the repository, and the
        // fourth runs into the limit.
        for (int load = 0; load < 4; load++) {
            final Object result = loadThroughRepository("cache_key_1", request("1001", AdFormat.RICH_MEDIA, null));
            // Presenters are turned into "loaded" so the list can be compared with equals.
            results.add(result instanceof AdPresenter ? "loaded" : result);
        }
        assertEquals(Arrays.asList("loaded", "loaded", "loaded", AdLoader.Error.CACHE_LIMIT_REACHED), results);
        // Only three requests were sent, so the failing fourth load never contacted the server.
        assertEquals(3, server.requests().size());
    }

    /**
     * Every request asks for 320x50 under the publisher id from setUp; the user info is built at
     * call time, after any SmaatoSdk setters the test has already called.
     */
    private static AdRequest request(String adSpaceId, AdFormat adFormat, String ubUniqueId) {
        return new AdRequest.Builder()
                .setAdSettings(new AdSettings.Builder().setPublisherId(SmaatoSdk.getPublisherId()).setAdSpaceId(adSpaceId)
                        .setAdFormat(adFormat).setWidth(320).setHeight(50).build())
                .setUserInfo(new UserInfoProvider().buildUserInfo())
                .setAdRequestParams(new AdRequestParams(ubUniqueId))
                .build();
    }

    /**
     * Loads a banner presenter with the injected repository under the key: the presenter, or the
     * error type.
     */
    private static Object loadThroughRepository(String key, AdRequest adRequest) throws Exception {
        // Whichever listener callback runs completes the future, possibly on another thread; get
        // waits at most 10 seconds and otherwise throws TimeoutException.
        final CompletableFuture<Object> result = new CompletableFuture<>();
        adRepository.loadAd(new AdTypeStrategy() {
            // Loads that share this key are grouped in the repository, so repeated calls with one
            // key build up there.
            @NonNull @Override public String getUniqueKeyForType() { return key; }
            // BannerAdPresenter matches the presenter interface TestModule declares, so the module
            // is the one that serves these loads.
            @NonNull @Override public Class<? extends AdPresenter> getAdPresenterClass() { return BannerAdPresenter.class; }
        }, adRequest, new AdRepository.Listener() {
            @Override public void onAdLoadSuccess(@NonNull AdTypeStrategy s, @NonNull AdPresenter adPresenter) { result.complete(adPresenter); }
            @Override public void onAdLoadError(@NonNull AdTypeStrategy s, @NonNull AdLoaderException e) { result.complete(e.getErrorType()); }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    /**
     * Loads with the injected loader: the presenter, or the error type.
     */
    private static Object load(AdRequest adRequest) throws Exception {
        final CompletableFuture<Object> result = new CompletableFuture<>();
        // The listener is set before requestAd, so even a quick answer finds it in place.
        adLoader.setListener(new AdLoader.Listener() {
            @Override public void onAdLoadSuccess(@NonNull AdLoader loader, @NonNull AdPresenter adPresenter) { result.complete(adPresenter); }
            @Override public void onAdLoadError(@NonNull AdLoader loader, @NonNull AdLoaderException e) { result.complete(e.getErrorType()); }
        });
        adLoader.requestAd(adRequest);
        final Object value = result.get(10, TimeUnit.SECONDS);
        // Either callback completes the future with a presenter or an error type; a null would
        // mean neither value arrived.
        assertNotNull(value);
        return value;
    }

    /**
     * Stands in for the banner module: supports every format while these tests run, and its builders
     * make presenters of the response's session.
     */
    public static final class TestModule implements ModuleInterface {
        /**
         * Written on the loading thread and read by the test thread: a copy-on-write list and
         * volatile fields make the values visible across threads.
         */
        static final List<AdFormat> askedFormats = new CopyOnWriteArrayList<>();
        static volatile SomaApiContext context;
        static volatile boolean active;

        @NonNull @Override public String version() { return "test"; }
        @NonNull @Override public String moduleDiName() { return "AdLoaderTestModule"; }
        /**
         * Returning null means the module adds no entries of its own to the DI graph.
         */
        @Override public DiRegistry moduleDiRegistry() { return null; }
        @Override public void init() { }
        @Override public boolean isInitialised() { return true; }
        @NonNull @Override public Class<? extends AdPresenter> getSupportedAdPresenterInterface() { return BannerAdPresenter.class; }
        /**
         * Follows the active flag that setUp and tearDown switch.
         */
        @Override public boolean isFormatSupported(@NonNull AdFormat adFormat, @NonNull Logger logger) { return active; }

        @NonNull
        @Override
        public ClassFactory<AdLoaderPlugin> getAdLoaderPluginFactory() {
            return di -> new AdLoaderPlugin() {
                @Override
                public AdPresenterBuilder getAdPresenterBuilder(@NonNull AdFormat adFormat) {
                    // Records each request for a builder, which the tests compare against the
                    // expected formats.
                    askedFormats.add(adFormat);
                    // The builder keeps the context for the assertions and reports success at once
                    // with a proxy presenter carrying the response's session id; the first
                    // argument passed to onAdPresenterBuildSuccess does nothing.
                    return (somaApiContext, listener) -> {
                        context = somaApiContext;
                        listener.onAdPresenterBuildSuccess((somaContext, l) -> { }, presenter(somaApiContext.getApiAdResponse().getSessionId()));
                    };
                }

                @Override
                public void addApiAdRequestExtras(@NonNull ApiAdRequestExtras extras) {
                    // The integer 1 shows up in the query as the string "1".
                    extras.addApiParamExtra("testextra", 1);
                }

                @Override
                public AdFormat resolveAdFormatToServerAdFormat(@NonNull AdFormat adFormat, @NonNull Logger logger) {
                    // The format is passed through unchanged, so the server is asked for the same
                    // format the request named.
                    return adFormat;
                }
            };
        }

        private static AdPresenter presenter(String sessionId) {
            // Each presenter gets its own interactor and state machine, and getAdInteractor
            // returns that instance every time.
            final AdInteractor<AdObject> interactor = new AdInteractor<>(new AdObject() { }, AdStateMachine.create());
            // The dynamic proxy answers only getSessionId, getAdInteractor and isValid; every
            // other method returns null.
            return (AdPresenter) Proxy.newProxyInstance(AdPresenter.class.getClassLoader(), new Class<?>[]{AdPresenter.class},
                    (proxy, method, args) -> {
                        switch (method.getName()) {
                            case "getSessionId": return sessionId;
                            case "getAdInteractor": return interactor;
                            case "isValid": return true;
                            default: return null;
                        }
                    });
        }
    }
}
