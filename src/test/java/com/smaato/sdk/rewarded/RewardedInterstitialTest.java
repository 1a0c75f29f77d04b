/*
 * Runs the rewarded video path end to end against a StubAdServer serving a video ad for space
 * 3001. Each setUp starts the SDK with a new publisher id taken from the static counter. The tests
 * load through RewardedInterstitial.loadAd and build RewardedInterstitialAdActivity from the
 * intent the application recorded. They drive the VideoView by calling its prepared and completion
 * listeners through the Robolectric shadow, then compare the full event sequence. One test plays,
 * clicks and closes; one taps before playback and presses back before and after completion; one
 * requests an unserved space.
 */
package com.smaato.sdk.rewarded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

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
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The rewarded job from RewardedInterstitial.loadAd to the closed ad, against the stand-in ad
 * server, the rewarded module and the video module's VAST sub-module.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedInterstitialTest {

    /**
     * Thread-safe, as listener callbacks and the test thread both touch it; tests compare the
     * whole list, so order and count both matter.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final EventListener listener = new EventListener() {
        @Override public void onAdLoaded(@NonNull RewardedInterstitialAd ad) { loaded = ad; events.add("loaded"); }
        @Override public void onAdFailedToLoad(@NonNull RewardedRequestError error) {
            events.add("failed " + error.getRewardedError() + " " + error.getAdSpaceId());
        }
        @Override public void onAdError(@NonNull RewardedInterstitialAd ad, @NonNull RewardedError error) { events.add("error " + error); }
        @Override public void onAdClosed(@NonNull RewardedInterstitialAd ad) { events.add("closed"); }
        @Override public void onAdClicked(@NonNull RewardedInterstitialAd ad) { events.add("clicked"); }
        @Override public void onAdStarted(@NonNull RewardedInterstitialAd ad) { events.add("started"); }
        @Override public void onAdReward(@NonNull RewardedInterstitialAd ad) { events.add("reward"); }
        @Override public void onAdTTLExpired(@NonNull RewardedInterstitialAd ad) { events.add("expired"); }
    };
    /**
     * Static so it keeps counting across test instances: the first setUp uses "331", the second
     * "332", and so on.
     */
    private static int starts;
    private StubAdServer server;
    private volatile RewardedInterstitialAd loaded;

    @Before
    public void setUp() throws Exception {
        server = new StubAdServer().serve("3001", StubAdServer.Kind.VIDEO).start();
        System.setProperty(ApiConnector.AD_SERVER_URL_PROPERTY, server.adUrl());
        // a new publisher id starts the SDK again, with this test's application
        SmaatoSdk.init(RuntimeEnvironment.getApplication(), Config.builder().build(), "33" + ++starts);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiConnector.AD_SERVER_URL_PROPERTY);
        // Clears the static mediation name so later requests don't carry it.
        RewardedInterstitial.setMediationNetworkName(null);
    }

    @Test
    public void loadedAdPlaysRewardsAndCloses() {
        RewardedInterstitial.setMediationNetworkName("TestNetwork");
        RewardedInterstitial.loadAd("3001", listener);
        await(() -> loaded != null);
        // Rewarded requests go out with format video and videotype rewarded, plus the mediation
        // name set above.
        assertEquals("video", server.requests().get(0).get("format"));
        assertEquals("rewarded", server.requests().get(0).get("videotype"));
        assertEquals("TestNetwork", server.requests().get(0).get("mediationname"));
        assertTrue(loaded.isAvailableForPresentation());

        loaded.showAd();
        // showAd takes no activity, so the start is recorded on the application, whose next
        // started intent names the rewarded activity.
        final Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RewardedInterstitialAdActivity.class.getName(), intent.getComponent().getClassName());
        final ActivityController<RewardedInterstitialAdActivity> controller =
                Robolectric.buildActivity(RewardedInterstitialAdActivity.class, intent).setup();
        final ViewGroup content = controller.get().findViewById(R.id.smaato_sdk_rewarded_ads_content);
        final ViewGroup adView = (ViewGroup) content.getChildAt(0);
        // The content container's first child is the ad view, and its first child is the VideoView
        // the test drives.
        assertTrue(adView instanceof AdContentView);
        final ShadowVideoView player = shadowOf((VideoView) adView.getChildAt(0));
        final View close = controller.get().findViewById(R.id.smaato_sdk_rewarded_ads_close);
        // Close starts invisible and stays so through start and click, becoming visible only on
        // completion.
        assertEquals(View.INVISIBLE, close.getVisibility());
        // Once the activity is up the ad is no longer available for another presentation.
        assertFalse(loaded.isAvailableForPresentation());

        // Calling the prepared listener by hand starts playback and yields "started".
        player.getOnPreparedListener().onPrepared(null);
        // A tap on the video opens the click-through with ACTION_VIEW and records "clicked".
        adView.getChildAt(0).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertEquals(View.INVISIBLE, close.getVisibility());
        // Completion brings "reward" and makes the close control visible.
        player.getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, close.getVisibility());

        close.performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // The order follows the steps above: load, prepared, tap, completion, close.
        assertEquals(Arrays.asList("loaded", "started", "clicked", "reward", "closed"), events);
    }

    @Test
    public void tapBeforePlaybackKeepsTheStartAndBackClosesOnlyOnceAllowed() {
        RewardedInterstitial.loadAd("3001", listener);
        await(() -> loaded != null);
        loaded.showAd();
        final ActivityController<RewardedInterstitialAdActivity> controller = Robolectric.buildActivity(
                RewardedInterstitialAdActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        final VideoView video = (VideoView) ((ViewGroup) ((ViewGroup) controller.get().findViewById(R.id.smaato_sdk_rewarded_ads_content)).getChildAt(0)).getChildAt(0);

        // A tap before prepared puts "clicked" ahead of "started" in the final list.
        video.performClick();
        // Back before completion is ignored, so the activity keeps running.
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        // prepared again, as on coming back from the click-through: no second start
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        // After completion, back is allowed and finishes the activity.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // Waits for the impression tracking query after the activity is gone; the events must
        // still show only one "started" despite two prepared calls.
        await(() -> server.tracked().stream().anyMatch(query -> query.endsWith("e=impression")));
        assertEquals(Arrays.asList("loaded", "clicked", "started", "reward", "closed"), events);
    }

    @Test
    public void unknownAdSpaceFailsWithNoAd() {
        RewardedInterstitial.loadAd("999", listener);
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
