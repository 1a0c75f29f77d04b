/*
 * Runs Robolectric tests of video ads from SmaatoSdkVideo.loadAd to a closed SmaatoVideoActivity,
 * with StubAdServer serving video for ad space 3001. Load results come through the shared
 * listener, which stores the loaded Video in a volatile field and records "loaded" or "failed"
 * plus the error into events, while await pumps the main looper until a condition holds. Tests
 * show the video, build the started activity from the recorded intent, and drive the shadow
 * VideoView's prepared and completion listeners. They check callback order, when closing is
 * allowed and whether the video is still available. One test swaps the ad server URL for a local
 * HttpServer that returns VAST without media.
 */
package com.smaato.sdk.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.Config;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.api.ApiConnector;
import com.smaato.sdk.stub.server.StubAdServer;
import com.smaato.sdk.video.ad.Video;
import com.smaato.sdk.video.ad.VideoAdError;
import com.smaato.sdk.video.widget.SmaatoVideoActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The video job from SmaatoSdkVideo.loadAd to the closed SmaatoVideoActivity, against the
 * stand-in ad server and the VAST sub module.
 */
@RunWith(RobolectricTestRunner.class)
public class SmaatoSdkVideoTest {

    private static final String PUBLISHER_ID = "1100042525";

    private final Application application = RuntimeEnvironment.getApplication();
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * On success it stores the video before recording "loaded". On failure it records "failed "
     * plus the error name, for example "failed NO_AD_AVAILABLE".
     */
    private final SmaatoSdkVideo.LoadListener listener = new SmaatoSdkVideo.LoadListener() {
        @Override public void onAdLoaded(@NonNull Video videoAd) { video = videoAd; events.add("loaded"); }
        @Override public void onAdFailedToLoad(@NonNull VideoAdError error) { events.add("failed " + error.getVideoError()); }
    };
    private StubAdServer server;
    /**
     * Volatile because the listener writes it on the thread that answers the load, while await
     * reads it on the test thread.
     */
    private volatile Video video;

    @Before
    public void setUp() throws Exception {
        server = new StubAdServer().serve("3001", StubAdServer.Kind.VIDEO).start();
        System.setProperty(ApiConnector.AD_SERVER_URL_PROPERTY, server.adUrl());
        SmaatoSdk.init(application, Config.builder().build(), PUBLISHER_ID);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiConnector.AD_SERVER_URL_PROPERTY);
    }

    @Test
    public void loadedVideoIsPlayedClickedCompletedAndClosed() {
        SmaatoSdkVideo.loadAd(application, PUBLISHER_ID, "3001", listener);
        await(() -> video != null);
        // The recorded ad request must ask for video format with the interstitial video type.
        assertEquals("video", server.requests().get(0).get("format"));
        assertEquals("interstitial", server.requests().get(0).get("videotype"));
        video.setOnStartListener(v -> events.add("start")).setOnClickListener(v -> events.add("click"))
                .setOnCompleteListener(v -> events.add("complete")).setOnCloseListener(v -> events.add("close"));
        assertTrue(video.isAvailableForPresentation());

        // show starts the activity through the application. Robolectric only records the intent,
        // so the test builds the activity from it.
        video.show();
        final Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(SmaatoVideoActivity.class.getName(), intent.getComponent().getClassName());
        final ActivityController<SmaatoVideoActivity> controller = Robolectric.buildActivity(SmaatoVideoActivity.class, intent).setup();
        // The content frame's first child is the ad view. Within it, the video view and the close
        // button are taken by child position, 0 and 1.
        final ViewGroup adView = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        final VideoView videoView = (VideoView) adView.getChildAt(0);
        final View closeButton = adView.getChildAt(1);
        final ShadowVideoView player = shadowOf(videoView);
        assertTrue(player.getVideoURIString().endsWith("/media/video.mp4"));
        // Without an enabled close button, the button stays hidden until playback completes.
        assertEquals(View.GONE, closeButton.getVisibility());

        // Preparing starts playback, after which the video is no longer available for
        // presentation.
        player.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertFalse(video.isAvailableForPresentation());
        videoView.performClick();
        final Intent click = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, click.getAction());
        assertEquals("https://example.com/video", click.getDataString());
        controller.get().onBackPressed();
        assertFalse("no close before the end when the close button is not enabled", controller.get().isFinishing());

        // Completion makes the close button visible, and clicking it finishes the activity.
        player.getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, closeButton.getVisibility());
        closeButton.performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // Callbacks arrive in playback order, and after closing the video still cannot be shown
        // again.
        assertEquals(Arrays.asList("loaded", "start", "click", "complete", "close"), events);
        assertFalse(video.isAvailableForPresentation());
    }

    @Test
    public void enabledCloseButtonClosesBeforeTheEnd() {
        SmaatoSdkVideo.loadAd(application, PUBLISHER_ID, "3001", listener);
        await(() -> video != null);
        video.setOnCloseListener(v -> events.add("close")).setOnCompleteListener(v -> events.add("complete"));
        // Enabled before show, so a back press closes at once and no complete callback is
        // recorded.
        video.setCloseButtonEnabled(true);
        video.show();
        final ActivityController<SmaatoVideoActivity> controller = Robolectric.buildActivity(SmaatoVideoActivity.class,
                shadowOf(application).getNextStartedActivity()).setup();
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        assertEquals(Arrays.asList("loaded", "close"), events);
    }

    @Test
    public void videoLoadedWhileAnOlderOneIsOnScreenStaysShowable() {
        SmaatoSdkVideo.loadAd(application, PUBLISHER_ID, "3001", listener);
        await(() -> video != null);
        video.setCloseButtonEnabled(true);
        video.show();
        final ActivityController<SmaatoVideoActivity> first = Robolectric.buildActivity(SmaatoVideoActivity.class,
                shadowOf(application).getNextStartedActivity()).setup();
        // Reset so that await waits for the second load rather than seeing the first video.
        video = null;
        SmaatoSdkVideo.loadAd(application, PUBLISHER_ID, "3001", listener);
        await(() -> video != null);

        // the older video starts and closes only after the newer one has replaced it in the cache
        final ViewGroup firstView = (ViewGroup) ((ViewGroup) first.get().findViewById(android.R.id.content)).getChildAt(0);
        // The older video is prepared and closed only after the newer load has finished. The newer
        // video's activity must still open without finishing.
        shadowOf((VideoView) firstView.getChildAt(0)).getOnPreparedListener().onPrepared(null);
        first.get().onBackPressed();
        video.show();
        final ActivityController<SmaatoVideoActivity> second = Robolectric.buildActivity(SmaatoVideoActivity.class,
                shadowOf(application).getNextStartedActivity()).setup();
        assertFalse(second.get().isFinishing());
    }

    @Test
    public void unknownAdSpaceFailsWithNoAd() {
        // Ad space 999 is not served, so the load fails with NO_AD_AVAILABLE.
        SmaatoSdkVideo.loadAd(application, PUBLISHER_ID, "999", listener);
        await(() -> !events.isEmpty());
        assertEquals(Collections.singletonList("failed NO_AD_AVAILABLE"), events);
    }

    @Test
    public void vastWithoutMediaFileFails() throws Exception {
        // Binds to loopback on port 0, so the system picks a free port, which is read back below.
        final HttpServer noMedia = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        noMedia.createContext("/ad", exchange -> {
            // An inline VAST ad whose Creatives element is empty, so it has no media file.
            final byte[] body = "<VAST version=\"3.0\"><Ad><InLine><Creatives/></InLine></Ad></VAST>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-SMT-ADTYPE", "Video");
            exchange.getResponseHeaders().add("X-SMT-SessionId", "no-media");
            exchange.getResponseHeaders().add("Content-Type", "application/xml; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        noMedia.start();
        // Replaces the address set in setUp; tearDown clears the property afterwards.
        System.setProperty(ApiConnector.AD_SERVER_URL_PROPERTY, "http://127.0.0.1:" + noMedia.getAddress().getPort() + "/ad");
        try {
            SmaatoSdkVideo.loadAd(application, PUBLISHER_ID, "3002", listener);
            await(() -> !events.isEmpty());
        } finally {
            // Runs even when await times out. stop(0) shuts the server down without waiting for
            // open exchanges.
            noMedia.stop(0);
        }
        // the presenter build fails with INVALID_RESPONSE, which VideoErrorMapper reports as INTERNAL_ERROR
        assertEquals(Collections.singletonList("failed INTERNAL_ERROR"), events);
    }

    /**
     * Runs the main looper until the condition holds (the load answers on a network thread).
     */
    private static void await(@NonNull BooleanSupplier condition) {
        // Gives the condition ten seconds. Each round advances the main looper by 100 ms and
        // sleeps 10 ms, so the network thread can deliver its result.
        final long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Turns an interrupt into a test failure, because the condition can no longer be
                // waited for.
                throw new AssertionError(e);
            }
        }
    }
}
