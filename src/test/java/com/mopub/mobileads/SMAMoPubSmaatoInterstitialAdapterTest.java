/*
 * Tests the MoPub interstitial adapter from the MoPub package by feeding it server extras and
 * recording each listener callback in events by method name, plus the argument when it is an enum.
 * setUp starts the StubAdServer and inits the SDK before each test. tearDown invalidates the
 * adapter, stops the server and clears the ad server URL property, so a later test cannot reach a
 * stopped server.
 */
package com.mopub.mobileads;

import static com.smaato.sdk.adapters.MediationHostsTest.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.smaato.sdk.adapters.MediationHostsTest;
import com.smaato.sdk.adapters.mopub.interstitial.SMAMoPubSmaatoInterstitialAdapter;
import com.smaato.sdk.core.Config;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.api.ApiConnector;
import com.smaato.sdk.stub.server.StubAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The MoPub custom event interstitial job: the test plays the MoPub host (from its package, where
 * the custom event's entry points are visible) against the SDK the app started and the stand-in
 * ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class SMAMoPubSmaatoInterstitialAdapterTest {

    /**
     * CopyOnWriteArrayList, so await can read the list while callbacks append to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final CustomEventInterstitial.CustomEventInterstitialListener listener =
            MediationHostsTest.recorder(CustomEventInterstitial.CustomEventInterstitialListener.class, events, arg -> { });
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final CustomEventInterstitial adapter = new SMAMoPubSmaatoInterstitialAdapter();
    private StubAdServer server;

    @Before
    public void setUp() throws IOException {
        server = MediationHostsTest.startServer();
        SmaatoSdk.init(RuntimeEnvironment.getApplication(), Config.builder().build(), "1100042525");
    }

    @After
    public void tearDown() {
        adapter.onInvalidate();
        server.stop();
        System.clearProperty(ApiConnector.AD_SERVER_URL_PROPERTY);
    }

    @Test
    public void loadedAdIsShownAndDismissed() {
        adapter.loadInterstitial(activity, listener, Collections.emptyMap(), Map.of("publisherId", "1100042525", "adspaceId", "7001"));
        await(() -> events.contains("onInterstitialLoaded"));
        // Only the first request is inspected: pub echoes publisherId from the extras,
        // mediationname is the adapter's simple class name and mediationadapterversion is its
        // version.
        assertEquals(Arrays.asList("1100042525", "SMAMoPubSmaatoInterstitialAdapter", "1.0.0"), Arrays.asList(server.requests().get(0)
                .get("pub"), server.requests().get(0).get("mediationname"), server.requests().get(0).get("mediationadapterversion")));
        adapter.showInterstitial();
        MediationHostsTest.closeInterstitial(activity, events, "onInterstitialImpression");
        // The exact list also proves that no failure or extra callback was recorded between load
        // and dismissal.
        assertEquals(Arrays.asList("onInterstitialLoaded", "onInterstitialShown", "onInterstitialImpression", "onInterstitialDismissed"), events);
    }

    @Test
    public void missingAdSpaceIdOrNoAdFailsWithTheMappedError() {
        // An empty adspaceId fails with ADAPTER_CONFIGURATION_ERROR without a request, which is
        // why the server counts only one request below.
        adapter.loadInterstitial(activity, listener, Collections.emptyMap(), Map.of("publisherId", "1100042525", "adspaceId", ""));
        // Adspace 999 is not among the ids startServer serves, so its request gets no ad, and the
        // adapter maps that to NO_FILL.
        adapter.loadInterstitial(activity, listener, Collections.emptyMap(), Map.of("publisherId", "1100042525", "adspaceId", "999"));
        // Both failures are awaited together; the expected order puts the configuration error,
        // which needs no request, first.
        await(() -> events.size() == 2);
        assertEquals(Arrays.asList("onInterstitialFailed ADAPTER_CONFIGURATION_ERROR", "onInterstitialFailed NO_FILL"), events);
        assertEquals(1, server.requests().size());
    }
}
