/*
 * Runs the native ad path end to end against a StubAdServer serving space 3001. NativeAd.loadAd
 * sends the request and the listener keeps the renderer. The tests then read its assets, register
 * views, and watch both listener callbacks and the tracking queries the server received. The main
 * test goes from load through impression and click to lifecycle destruction, then checks that a
 * later click adds no event. Another asks for image URLs only, and a third uses an unserved space.
 * idle and await step the main looper because loads and tracking run on other threads.
 */
package com.smaato.sdk.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.Config;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.api.ApiConnector;
import com.smaato.sdk.core.lifecycle.LifecycleAdapter;
import com.smaato.sdk.stub.server.StubAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The native ad job from NativeAd.loadAd to the renderer's assets, impression and click, against
 * the stand-in ad server and the native module.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {

    private final List<String> events = new CopyOnWriteArrayList<>();
    private final NativeAd.Listener listener = new NativeAd.Listener() {
        @Override public void onAdLoaded(@NonNull NativeAd nativeAd, @NonNull NativeAdRenderer renderer) {
            // Kept in the test's field; a non-null renderer is what await waits on.
            NativeAdTest.this.renderer = renderer;
            events.add("loaded");
        }
        @Override public void onAdFailedToLoad(@NonNull NativeAd nativeAd, @NonNull NativeAdError error) { events.add("failed " + error); }
        @Override public void onAdImpressed(@NonNull NativeAd nativeAd) { events.add("impressed"); }
        @Override public void onAdClicked(@NonNull NativeAd nativeAd) { events.add("clicked"); }
        @Override public void onTtlExpired(@NonNull NativeAd nativeAd) { events.add("expired"); }
    };
    /**
     * Owned by the test object; after onDestroy on it the test checks that clicks no longer reach
     * the listener.
     */
    private final LifecycleAdapter lifecycle = new LifecycleAdapter(this);
    private StubAdServer server;
    private volatile NativeAdRenderer renderer;

    @Before
    public void setUp() throws Exception {
        server = new StubAdServer().serve("3001", StubAdServer.Kind.NATIVE).start();
        System.setProperty(ApiConnector.AD_SERVER_URL_PROPERTY, server.adUrl());
        SmaatoSdk.init(RuntimeEnvironment.getApplication(), Config.builder().build(), "1100042525");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiConnector.AD_SERVER_URL_PROPERTY);
    }

    @Test
    public void loadedAdGivesAssetsAndRecordsImpressionAndClick() {
        // The mediation name goes into the request builder here rather than a static setter.
        NativeAd.loadAd(lifecycle, NativeAdRequest.builder().adSpaceId("3001").mediationNetworkName("TestNetwork").build(), listener);
        await(() -> renderer != null);
        assertEquals("native", server.requests().get(0).get("format"));
        assertEquals("TestNetwork", server.requests().get(0).get("mediationname"));
        final NativeAdAssets assets = renderer.getAssets();
        // Title, the text prefix and the cta are what the server returns for space 3001; the text
        // holds the ad space id followed by a dash.
        assertEquals("Stand-in native ad", assets.title());
        assertTrue(assets.text().startsWith("Text of 3001-"));
        assertEquals("Open", assets.cta());
        // Without shouldReturnUrlsForImageAssets, the icon and the single image come with
        // drawables loaded as well as their URIs.
        assertNotNull(assets.icon().drawable());
        assertTrue(assets.icon().uri().toString().endsWith("/media/icon.png"));
        assertEquals(1, assets.images().size());
        assertNotNull(assets.images().get(0).drawable());

        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FrameLayout adView = new FrameLayout(activity);
        final Button cta = new Button(activity);
        adView.addView(cta);
        renderer.registerForImpression(adView);
        renderer.registerForClicks(Collections.singletonList(cta));
        // Registering views while they are not attached must not count as an impression, so only
        // "loaded" is recorded.
        idle();
        assertEquals(Arrays.asList("loaded"), events);

        activity.setContentView(adView);
        // Attaching the view brings both the listener's impression and an impression tracking
        // query at the server; await checks both because they arrive separately.
        await(() -> events.contains("impressed") && server.tracked().stream().anyMatch(query -> query.endsWith("e=impression")));

        // A ResolveInfo for the click URL makes an activity available for that ACTION_VIEW intent,
        // so the click can open it.
        final ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/native")), browser);
        cta.performClick();
        // The click opens the ad's URL with ACTION_VIEW and separately sends a click tracking
        // query.
        final Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/native", opened.getDataString());
        await(() -> server.tracked().stream().anyMatch(query -> query.endsWith("e=click")));

        // After onDestroy the same click adds nothing, so the list stays at loaded, impressed,
        // clicked.
        lifecycle.onDestroy();
        cta.performClick();
        idle();
        assertEquals(Arrays.asList("loaded", "impressed", "clicked"), events);
    }

    @Test
    public void urlsOnlyRequestKeepsImagesUnloaded() {
        NativeAd.loadAd(lifecycle, NativeAdRequest.builder().adSpaceId("3001").shouldReturnUrlsForImageAssets(true).build(), listener);
        await(() -> renderer != null);
        // With URLs only, the icon and the one image come back with null drawables.
        assertEquals(null, renderer.getAssets().icon().drawable());
        assertEquals(null, renderer.getAssets().images().get(0).drawable());
    }

    @Test
    public void unknownAdSpaceFailsWithNoAd() {
        NativeAd.loadAd(lifecycle, NativeAdRequest.builder().adSpaceId("999").build(), listener);
        await(() -> !events.isEmpty());
        // Unlike the interstitial and rewarded errors, this one is printed without the ad space
        // id.
        assertEquals(Arrays.asList("failed NO_AD_AVAILABLE"), events);
    }

    private static void idle() {
        // Runs main-looper tasks due within 100 ms; used alone to flush pending callbacks and once
        // per round inside await.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Runs the main looper until the condition holds (the load answers on a network thread).
     */
    private static void await(@NonNull BooleanSupplier condition) {
        // Ten-second deadline; the 10 ms sleep gives other threads time between looper rounds.
        final long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
