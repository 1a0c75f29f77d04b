/*
 * Runs the interstitial path end to end. A StubAdServer serves a rich media ad for space 2001, the
 * SDK is started against it, and Interstitial.loadAd reports back through the listener field,
 * which records each callback as a short string. The first test follows a loaded ad through
 * showAd, the InterstitialAdActivity it starts, the impression and the close control, then checks
 * the exact order of events. The second checks the failure for an ad space the server doesn't
 * serve. await drives the main looper while the load finishes on another thread, so callbacks
 * posted to the main thread get run.
 */
package com.smaato.sdk.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.Config;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.api.ApiConnector;
import com.smaato.sdk.core.ui.AdContentView;
import com.smaato.sdk.stub.server.StubAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The interstitial job from Interstitial.loadAd to the closed ad, against the stand-in ad server
 * and the rich media module.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    /**
     * Thread-safe because callbacks add while the test thread reads; tests compare the whole list,
     * so any extra or reordered callback fails them.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final EventListener listener = new EventListener() {
        // Stores the ad before recording the event, so loaded is set by the time "loaded" appears.
        @Override public void onAdLoaded(@NonNull InterstitialAd ad) { loaded = ad; events.add("loaded"); }
        @Override public void onAdFailedToLoad(@NonNull InterstitialRequestError error) {
            events.add("failed " + error.getInterstitialError() + " " + error.getAdSpaceId());
        }
        @Override public void onAdError(@NonNull InterstitialAd ad, @NonNull InterstitialError error) { events.add("error " + error); }
        @Override public void onAdOpened(@NonNull InterstitialAd ad) { events.add("opened"); }
        @Override public void onAdClosed(@NonNull InterstitialAd ad) { events.add("closed"); }
        @Override public void onAdClicked(@NonNull InterstitialAd ad) { events.add("clicked"); }
        @Override public void onAdImpression(@NonNull InterstitialAd ad) { events.add("impression"); }
        @Override public void onAdTTLExpired(@NonNull InterstitialAd ad) { events.add("expired"); }
    };
    private StubAdServer server;
    /**
     * Written in onAdLoaded off the test thread and polled by await.
     */
    private volatile InterstitialAd loaded;

    @Before
    public void setUp() throws Exception {
        server = new StubAdServer().serve("2001", StubAdServer.Kind.RICH_MEDIA).start();
        System.setProperty(ApiConnector.AD_SERVER_URL_PROPERTY, server.adUrl());
        SmaatoSdk.init(RuntimeEnvironment.getApplication(), Config.builder().build(), "1100042525");
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared along with the mediation name so the next test starts with neither override.
        System.clearProperty(ApiConnector.AD_SERVER_URL_PROPERTY);
        Interstitial.setMediationNetworkName(null);
    }

    @Test
    public void loadedAdIsShownFullScreenAndClosed() {
        Interstitial.setMediationNetworkName("TestNetwork");
        Interstitial.loadAd("2001", listener);
        await(() -> loaded != null);
        // The first request the server received carries the rich media format and the mediation
        // name set above.
        assertEquals("rich_media", server.requests().get(0).get("format"));
        assertEquals("TestNetwork", server.requests().get(0).get("mediationname"));
        // Available before showAd and no longer available once the impression is in, as checked
        // below.
        assertTrue(loaded.isAvailableForPresentation());

        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        loaded.showAd(host);
        // showAd only records the start with Robolectric, so the test takes the intent and builds
        // InterstitialAdActivity from it itself.
        final Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(InterstitialAdActivity.class.getName(), intent.getComponent().getClassName());
        final ActivityController<InterstitialAdActivity> controller = Robolectric.buildActivity(InterstitialAdActivity.class, intent).setup();
        // The activity's root holds the ad content at index 0 and the close control at index 1.
        final ViewGroup root = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(root.getChildAt(0) instanceof AdContentView);
        await(() -> events.contains("impression"));
        // The close control is visible once the impression has been recorded.
        assertEquals(View.VISIBLE, root.getChildAt(1).getVisibility());
        assertFalse(loaded.isAvailableForPresentation());

        root.getChildAt(1).performClick();
        // Clicking close finishes the activity; it is run through pause, stop and destroy before
        // the events, which must end with closed, are compared.
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("loaded", "opened", "impression", "closed"), events);
    }

    @Test
    public void unknownAdSpaceFailsWithNoAd() {
        Interstitial.loadAd("999", listener);
        await(() -> !events.isEmpty());
        // The failure text carries both the error kind and the requested ad space id.
        assertEquals(Arrays.asList("failed NO_AD_AVAILABLE 999"), events);
    }

    /**
     * Runs the main looper until the condition holds (the load answers on a network thread).
     */
    private static void await(@NonNull BooleanSupplier condition) {
        // Ten-second deadline; each round runs main-looper tasks due within 100 ms, then sleeps 10
        // ms so the network thread can progress.
        final long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
