/*
 * Runs Robolectric tests of unified bidding against a StubUbServer that answers config, prebid,
 * config-log, event-log and DNS requests. setUp gives each test a fresh publisher id, registers
 * bids for ad spaces 3001 and 3002, and points every endpoint property at the server. start then
 * clears the UnifiedBidding singleton, runs SmaatoSdk.init, injects the static adLoader and
 * responseCache, and polls shared preferences until the publisher's configuration expiry has been
 * stored. Tests request prebids through prebid, which blocks on a CompletableFuture. They check
 * the JSON bid requests and error reports the server recorded, and load interstitials through the
 * injected AdLoader with loadInterstitial.
 */
package com.smaato.sdk.ub;

import static com.smaato.sdk.adapters.MediationHostsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.smaato.sdk.adapters.MediationHostsTest;
import com.smaato.sdk.core.AndroidsInjector;
import com.smaato.sdk.core.Config;
import com.smaato.sdk.core.KeyValuePairs;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.ad.AdLoader;
import com.smaato.sdk.core.ad.AdLoaderException;
import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.ad.AdRequest;
import com.smaato.sdk.core.ad.AdResponseCacheEntry;
import com.smaato.sdk.core.ad.AdSettings;
import com.smaato.sdk.core.ad.ApiAdResponseCache;
import com.smaato.sdk.core.ad.ExpirationTimestamp;
import com.smaato.sdk.core.ad.InterstitialAdPresenter;
import com.smaato.sdk.core.api.ApiAdResponse;
import com.smaato.sdk.core.api.ApiConnector;
import com.smaato.sdk.core.repository.AdTypeStrategy;
import com.smaato.sdk.core.util.CurrentTimeProvider;
import com.smaato.sdk.core.util.diinjection.Inject;
import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.rewarded.EventListener;
import com.smaato.sdk.rewarded.RewardedInterstitial;
import com.smaato.sdk.stub.server.StubUbServer;
import com.smaato.sdk.ub.config.dns.DnsResolver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Unified bidding against the stand-in config, prebid, error-log and DNS servers: SmaatoSdk.init
 * finds and starts it, the publisher's DNS record decides whether its configuration is fetched,
 * prebids come back as bids or errors, and a bid's creative renders from the core's cache through
 * the real rich media and video modules.
 */
@RunWith(RobolectricTestRunner.class)
public class UnifiedBiddingTest {

    /**
     * Parallel to the urls array in setUp: entry i of one goes with entry i of the other, so both
     * must keep the same order.
     */
    private static final String[] PROPERTIES = {ReporterSettings.CONFIG_URL_PROPERTY, ReporterSettings.PREBID_URL_PROPERTY,
            ReporterSettings.CONFIG_LOG_URL_PROPERTY, ReporterSettings.EVENT_LOG_URL_PROPERTY,
            DnsResolver.DNS_SERVER_PROPERTY, ApiConnector.AD_SERVER_URL_PROPERTY};
    /**
     * Counts setUp runs, so each test gets a distinct publisher id, for example 77001 and then
     * 77002. The stored configuration key and the server's config requests are therefore per test.
     */
    private static int starts;

    /**
     * These static fields are filled by AndroidsInjector.injectStatic in start after each
     * SmaatoSdk.init, so they refer to the objects of the latest init.
     */
    @Inject
    static AdLoader adLoader;
    @Inject
    static ApiAdResponseCache responseCache;

    private StubUbServer server;
    private String publisherId;
    /**
     * Keeps the last prebid listener strongly reachable until the next prebid call.
     */
    private UnifiedBidding.PrebidListener listener;

    @Before
    public void setUp() throws Exception {
        publisherId = "7700" + ++starts;
        // Configures a price step of 0.05 and a share of 80 percent for the publisher, with bids
        // of 1.23 on 3001 and 0.57 on 3002. Ad space 9999 is left without a bid.
        server = new StubUbServer().publisher(publisherId, 0.05, 80).bid("3001", 1.23).bid("3002", 0.57).start();
        // The ad server URL becomes a path under the prebid server's address.
        final String[] urls = {server.configUrl(), server.prebidUrl(), server.configLogUrl(), server.eventLogUrl(),
                server.dnsServer(), server.prebidUrl() + "/no-ad-server"};
        for (int i = 0; i < PROPERTIES.length; i++) {
            System.setProperty(PROPERTIES[i], urls[i]);
        }
        start(publisherId);
    }

    /**
     * Starts the SDK with unified bidding for the publisher and waits for its configuration.
     */
    private void start(String publisherId) throws Exception {
        final Field instance = UnifiedBidding.class.getDeclaredField("unifiedBiddingInstance");
        instance.setAccessible(true);
        // Nulls the private static UnifiedBidding instance, so the SmaatoSdk.init that follows
        // starts unified bidding afresh for this publisher.
        instance.set(null, null);
        SmaatoSdk.init(RuntimeEnvironment.getApplication(), Config.builder().build(), publisherId);
        // Must come after init, so the injected loader and cache are the ones this init created.
        AndroidsInjector.injectStatic(UnifiedBiddingTest.class);
        // the configuration is fetched in the background and stored once it has come
        for (int i = 0; i < 500 && !RuntimeEnvironment.getApplication().getSharedPreferences("com.smaato.sdk.ub.v2",
                Context.MODE_PRIVATE).contains(publisherId + ".expires_at"); i++) {
            // Polls up to 500 times at 10 ms each, about five seconds in all. It returns without
            // failing if the key never appears, which is what happens when the DNS record has no
            // configuration.
            Thread.sleep(10);
        }
    }

    @After
    public void tearDown() {
        server.stop();
        for (String property : PROPERTIES) {
            // Clearing every property leaves the next test's setUp to set them all again from its
            // own server.
            System.clearProperty(property);
        }
    }

    @Test
    public void bannerPrebidGivesThePriceKeywordAndSendsTheKeyValuePairs() throws Exception {
        // One key with two values. The bid request must carry them under user.ext as cs_genre, in
        // either order, since a HashSet keeps none.
        final Map<String, java.util.Set<String>> pairs = Collections.singletonMap("genre", new HashSet<>(Arrays.asList("news", "sport")));
        UnifiedBidding.setKeyValuePairs(new KeyValuePairs(pairs));

        final Object[] result = prebid(l -> UnifiedBidding.prebidBanner("3001", UBBannerSize.MEDIUM_RECTANGLE_300x250, l));

        final UBBid bid = (UBBid) result[0];
        assertNull(result[1]);
        // 1.23 at 80% is 0.984, rounded to the configured step of 0.05
        assertEquals(1.0f, bid.bidPrice, 0.0001f);
        assertEquals("smaato_cpm:1.00", bid.mopubPrebidKeyword);
        // Exactly one configuration request was made, for this test's publisher.
        assertEquals(Collections.singletonList(publisherId), server.configRequests());
        final JSONObject request = server.bidRequests().get(0);
        final JSONObject imp = request.getJSONArray("imp").getJSONObject(0);
        assertEquals("3001", imp.getString("tagid"));
        assertEquals(300, imp.getJSONObject("banner").getInt("w"));
        assertEquals(250, imp.getJSONObject("banner").getInt("h"));
        // instl is 0 for a banner impression; the interstitial test expects 1.
        assertEquals(0, imp.getInt("instl"));
        assertEquals(publisherId, request.getJSONObject("app").getJSONObject("publisher").getString("id"));
        final String values = request.getJSONObject("user").getJSONObject("ext").getString("cs_genre");
        assertTrue(values, values.contains("news") && values.contains("sport"));
    }

    @Test
    public void bidRequestOfAUserUnderGdprWhoConsentedSaysGdprApplies() throws Exception {
        // Writes IAB consent values into the default shared preferences before the prebid, so the
        // bid request sees a user subject to GDPR. commit writes synchronously, so the values are
        // in place before the call.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("IABConsent_SubjectToGDPR", "1").putString("IABConsent_ConsentString", "BOEFEAyOEFEAyAHABDENAI4AAAB9vABAASA").commit();

        prebid(l -> UnifiedBidding.prebidBanner("3001", UBBannerSize.MEDIUM_RECTANGLE_300x250, l));

        assertEquals(1, server.bidRequests().get(0).getJSONObject("regs").getJSONObject("ext").getInt("gdpr"));
    }

    @Test
    public void interstitialBidRendersFromTheCacheThroughTheCoreAdLoader() throws Exception {
        final Object[] result = prebid(l -> UnifiedBidding.prebidInterstitial("3002", l));

        // 0.57 at 80 percent is 0.456, and the nearest multiple of the 0.05 step is 0.45.
        assertEquals("smaato_cpm:0.45", ((UBBid) result[0]).mopubPrebidKeyword);
        assertEquals(1, server.bidRequests().get(0).getJSONArray("imp").getJSONObject(0).getInt("instl"));

        // Loads with the key publisherId_3002, which must match the key under which the prebid
        // cached the creative, since the load succeeds from the cache.
        final AdPresenter presenter = (AdPresenter) loadInterstitial("3002");
        assertTrue(presenter instanceof InterstitialAdPresenter);
        assertTrue(presenter.getSessionId().startsWith("3002-"));
    }

    @Test
    public void expiredAnswerFailsTheLoadAndIsReported() throws Exception {
        // Saves a one-byte rich media answer under the same key form that loadInterstitial uses,
        // with an expiration of 1 that the load must treat as past.
        responseCache.save(publisherId + "_3003", new AdResponseCacheEntry(ApiAdResponse.builder().adFormat(AdFormat.RICH_MEDIA)
                .body(new byte[1]).responseHeaders(Collections.emptyMap()).charset("UTF-8").requestUrl("prebid")
                .expiration(new ExpirationTimestamp(1, new CurrentTimeProvider())).sessionId("3003-1").build(), 0));

        assertEquals(AdLoader.Error.TTL_EXPIRED, loadInterstitial("3003"));
        // Error reports are sent in the background, so the test waits until the server has
        // recorded one.
        await(() -> !server.reports().isEmpty());
        assertEquals(Arrays.asList("HB_AD_EXPIRED_CACHE", "3003"), Arrays.asList(server.reports().get(0).get("errorType"),
                server.reports().get(0).get("adSpaceId")));
    }

    /**
     * Loads an interstitial of the ad space through the core's loader: the presenter, or the error type.
     */
    private Object loadInterstitial(String adSpaceId) throws Exception {
        // Completed with the presenter on success, or with the error type of the AdLoaderException
        // on failure.
        final CompletableFuture<Object> loaded = new CompletableFuture<>();
        adLoader.setListener(new AdLoader.Listener() {
            @Override public void onAdLoadSuccess(@NonNull AdLoader loader, @NonNull AdPresenter presenter) { loaded.complete(presenter); }
            @Override public void onAdLoadError(@NonNull AdLoader loader, @NonNull AdLoaderException e) { loaded.complete(e.getErrorType()); }
        });
        adLoader.requestAd(new AdTypeStrategy() {
            // Cache key of publisher id, underscore and ad space id, for example 77004_3002.
            @NonNull @Override public String getUniqueKeyForType() { return publisherId + "_" + adSpaceId; }
            @NonNull @Override public Class<? extends AdPresenter> getAdPresenterClass() { return InterstitialAdPresenter.class; }
        }, new AdRequest.Builder().setAdSettings(new AdSettings.Builder().setPublisherId(publisherId).setAdSpaceId(adSpaceId)
                .setAdFormat(AdFormat.RICH_MEDIA).build()).build());
        return loaded.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void rewardedBidLoadsThroughRewardedInterstitial() throws Exception {
        // A rewarded prebid on 3001 must give a bid. A rewarded load of the same space must then
        // report exactly one onAdLoaded.
        assertTrue(prebid(l -> UnifiedBidding.prebidRewardedInterstitial("3001", l))[0] instanceof UBBid);

        final List<String> events = new CopyOnWriteArrayList<>();
        RewardedInterstitial.loadAd("3001", MediationHostsTest.recorder(EventListener.class, events, arg -> { }));
        await(() -> !events.isEmpty());
        assertEquals(Collections.singletonList("onAdLoaded"), events);
    }

    @Test
    public void dnsRecordWithoutConfigurationSkipsTheFetch() throws Exception {
        // An id the server has no configuration for, for example 77006 becoming 770060.
        final String other = publisherId + "0";
        server.withoutConfig(other);

        start(other);

        // Only the first publisher's configuration was requested; starting the second one fetched
        // nothing.
        assertEquals(Collections.singletonList(publisherId), server.configRequests());
    }

    @Test
    public void noBidAndStoppedServerGiveErrorsAndTheInvalidAnswerIsReported() throws Exception {
        // Ad space 9999 has no bid. The prebid ends in INTERNAL_ERROR carrying the request's
        // publisher, ad space and size, and an event log report of HB_AD_INVALID_RESPONSE.
        final Object[] noBid = prebid(l -> UnifiedBidding.prebidBanner("9999", UBBannerSize.XX_LARGE_320x50, l));

        assertNull(noBid[0]);
        final UBBidRequestError error = (UBBidRequestError) noBid[1];
        assertEquals(UBError.INTERNAL_ERROR, error.error);
        assertEquals(publisherId, error.publisherId);
        assertEquals("9999", error.adSpaceId);
        assertEquals(UBBannerSize.XX_LARGE_320x50, error.ubBannerSize);
        await(() -> !server.reports().isEmpty());
        assertEquals("event", server.reports().get(0).get("log"));
        assertEquals("HB_AD_INVALID_RESPONSE", server.reports().get(0).get("errorType"));
        assertEquals(Arrays.asList("9999", publisherId), Arrays.asList(server.reports().get(0).get("adSpaceId"),
                server.reports().get(0).get("publisherId")));

        // With the server stopped, the next prebid cannot connect and gives NETWORK_ERROR with no
        // bid.
        server.stop();
        final Object[] unreachable = prebid(l -> UnifiedBidding.prebidBanner("3001", UBBannerSize.XX_LARGE_320x50, l));
        assertNull(unreachable[0]);
        assertEquals(UBError.NETWORK_ERROR, ((UBBidRequestError) unreachable[1]).error);
    }

    /**
     * The bid and the error given to the listener.
     */
    private Object[] prebid(Consumer<UnifiedBidding.PrebidListener> call) throws Exception {
        final CompletableFuture<Object[]> result = new CompletableFuture<>();
        // held here: the SDK holds listeners weakly
        listener = (bid, error) -> result.complete(new Object[]{bid, error});
        call.accept(listener);
        // Waits at most 10 seconds for the callback, throwing TimeoutException otherwise.
        final Object[] value = result.get(10, TimeUnit.SECONDS);
        assertNotNull(value);
        return value;
    }
}
