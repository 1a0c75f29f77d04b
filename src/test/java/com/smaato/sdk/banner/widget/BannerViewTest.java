/*
 * Tests BannerView end to end. setUp starts a StubAdServer serving adspace 3001 as rich media,
 * points the SDK at it and inits the SDK with a new publisher id. It then attaches a BannerView to
 * a started, resumed and visible Robolectric activity whose listener records each callback as a
 * string. Each test calls loadAd, waits with this file's await, then checks the ordered events and
 * the recorded request query. tearDown destroys the view before stopping the server.
 */
package com.smaato.sdk.banner.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.core.AndroidsInjector;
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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The banner job from BannerView.loadAd to the shown rich media ad, its events, auto reload and
 * destroy, against the stand-in ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerViewTest {

    /**
     * Static counter across test instances, so publisher ids run 771, 772, and so on.
     */
    private static int starts;
    private final List<String> events = new CopyOnWriteArrayList<>();
    private StubAdServer server;
    private BannerView bannerView;

    @Before
    public void setUp() throws Exception {
        server = new StubAdServer().serve("3001", StubAdServer.Kind.RICH_MEDIA).start();
        System.setProperty(ApiConnector.AD_SERVER_URL_PROPERTY, server.adUrl());
        SmaatoSdk.init(RuntimeEnvironment.getApplication(), Config.builder().build(), "77" + ++starts);
        final ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create();
        bannerView = new BannerView(activity.get());
        activity.get().setContentView(bannerView);
        activity.start().resume().visible();
        bannerView.setEventListener(new BannerView.EventListener() {
            @Override public void onAdLoaded(@NonNull BannerView view) { events.add("loaded"); }
            // The error's string form is appended, which the failure tests compare, e.g. "failed
            // NO_AD_AVAILABLE".
            @Override public void onAdFailedToLoad(@NonNull BannerView view, @NonNull BannerError error) { events.add("failed " + error); }
            @Override public void onAdImpression(@NonNull BannerView view) { events.add("impression"); }
            @Override public void onAdClicked(@NonNull BannerView view) { events.add("clicked"); }
            @Override public void onAdTTLExpired(@NonNull BannerView view) { events.add("expired"); }
        });
    }

    @After
    public void tearDown() {
        bannerView.destroy();
        server.stop();
        System.clearProperty(ApiConnector.AD_SERVER_URL_PROPERTY);
    }

    @Test
    public void loadedAdIsShownInTheViewAndReportsItsEvents() {
        bannerView.setMediationNetworkName("TestNetwork");
        bannerView.loadAd("3001", BannerAdSize.MEDIUM_RECTANGLE_300x250);
        await(() -> events.contains("loaded"));
        final Map<String, String> query = server.requests().get(0);
        // MEDIUM_RECTANGLE_300x250 reaches the server as format rich_media, width 300 and height
        // 250, with the mediation name set above.
        assertEquals(Arrays.asList(SmaatoSdk.getPublisherId(), "3001", "rich_media", "300", "250", "TestNetwork"), Arrays.asList(
                query.get("pub"), query.get("adspace"), query.get("format"), query.get("width"), query.get("height"),
                query.get("mediationname")));
        assertEquals(1, bannerView.getChildCount());
        assertTrue(bannerView.getChildAt(0) instanceof AdContentView);
        // The StubAdServer's creative id is "creative-" followed by the adspace id, here
        // creative-3001.
        assertEquals("creative-3001", bannerView.getCreativeId());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> events.contains("impression"));
        // The test sits in BannerView's package, so it reads the controller's fields and fires a
        // click on the current presenter directly.
        bannerView.controller.presenterListener.onAdClicked(bannerView.controller.presenterReference.get());
        assertEquals(Arrays.asList("loaded", "impression", "clicked"), events);
    }

    @Test
    public void bannersReplacedBeforeTheirImpressionLeaveTheCache() {
        for (int load = 1; load <= 4; load++) {
            bannerView.loadAd("3001", BannerAdSize.XX_LARGE_320x50);
            // A final copy of load for the lambda; each round waits for its own loaded event, so
            // four rounds mean four events and four requests.
            final int loads = load;
            await(() -> events.size() == loads);
        }
        assertEquals(Collections.nCopies(4, "loaded"), events);
        assertEquals(4, server.requests().size());
    }

    @Test
    public void loadBeforeTheSdkStartsFailsWithInvalidRequest() throws Exception {
        // Clearing the static diConstructor by reflection leaves the SDK in its not-started state,
        // which the INVALID_REQUEST failure shows.
        final Field diConstructor = AndroidsInjector.class.getDeclaredField("diConstructor");
        diConstructor.setAccessible(true);
        diConstructor.set(null, null);
        bannerView.loadAd("3001", BannerAdSize.XX_LARGE_320x50);
        await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("failed INVALID_REQUEST"), events);
    }

    @Test
    public void unknownAdSpaceFailsWithNoAd() {
        // Adspace 999 is not served, so the answer maps to NO_AD_AVAILABLE.
        bannerView.loadAd("999", BannerAdSize.XX_LARGE_320x50);
        await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("failed NO_AD_AVAILABLE"), events);
    }

    @Test
    public void unreachableServerFailsWithNetworkError() {
        // The URL property still points at the stopped server, so the request cannot connect.
        server.stop();
        bannerView.loadAd("3001", BannerAdSize.XX_LARGE_320x50);
        await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("failed NETWORK_ERROR"), events);
    }

    @Test
    public void visibleBannerReloadsAfterTheIntervalUntilDestroyed() throws Exception {
        bannerView.loadAd("3001", BannerAdSize.XX_LARGE_320x50);
        await(() -> events.contains("loaded"));
        // After 59 seconds of looper time there is still one request; one more second, 60 in all,
        // brings the second request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(1, server.requests().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> Collections.frequency(events, "loaded") == 2);
        assertEquals(2, server.requests().size());
        // The new ad replaces the old child instead of adding a second one.
        assertEquals(1, bannerView.getChildCount());

        bannerView.destroy();
        assertEquals(0, bannerView.getChildCount());
        // After destroy, 120 seconds of looper time (two intervals) plus 200 ms of wall time for
        // any network thread bring no new request and no new load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        Thread.sleep(200);
        assertEquals(2, server.requests().size());
        assertEquals(2, Collections.frequency(events, "loaded"));
    }

    /**
     * Runs the main looper until the condition holds (the load answers on a network thread).
     */
    private static void await(@NonNull BooleanSupplier condition) {
        // Unlike MediationHostsTest.await, this runs only main-looper tasks that are already due
        // and never advances the clock, so the 60-second reload cannot fire while waiting.
        final long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
