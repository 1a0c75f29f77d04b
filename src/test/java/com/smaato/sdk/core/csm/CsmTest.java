/*
 * Runs client-side mediation end to end: each test registers one or more CSM network entries for
 * an ad space on the StubAdServer with serveCsm, then loads a banner, interstitial or rewarded ad
 * through the public API. setUp points the SDK at that server, starts the SDK again and creates a
 * host activity. Listener callbacks are recorded as strings in events, and because the load
 * answers on another thread, await runs the main looper until the expected callbacks have arrived.
 * Full-screen ads are shown by building the recorded Intent's activity by hand and waiting until
 * it finishes on its own.
 */
package com.smaato.sdk.core.csm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.mopub.mobileads.MoPubView;
import com.smaato.sdk.admob.banner.csm.SMAAdMobCSMBannerAdapter;
import com.smaato.sdk.admob.rewarded.video.csm.SMAAdMobCSMRewardedAdapter;
import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.banner.widget.BannerError;
import com.smaato.sdk.banner.widget.BannerView;
import com.smaato.sdk.core.Config;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.api.ApiConnector;
import com.smaato.sdk.core.ui.AdContentView;
import com.smaato.sdk.facebook.banner.csm.SMAFacebookCSMBannerAdapter;
import com.smaato.sdk.facebook.interstitial.csm.SMAFacebookCSMInterstitialAdapter;
import com.smaato.sdk.interstitial.EventListener;
import com.smaato.sdk.interstitial.Interstitial;
import com.smaato.sdk.interstitial.InterstitialAd;
import com.smaato.sdk.interstitial.InterstitialAdActivity;
import com.smaato.sdk.interstitial.InterstitialError;
import com.smaato.sdk.interstitial.InterstitialRequestError;
import com.smaato.sdk.mopub.banner.csm.SMAMoPubCSMBannerAdapter;
import com.smaato.sdk.rewarded.RewardedError;
import com.smaato.sdk.rewarded.RewardedInterstitial;
import com.smaato.sdk.rewarded.RewardedInterstitialAd;
import com.smaato.sdk.rewarded.RewardedInterstitialAdActivity;
import com.smaato.sdk.rewarded.RewardedRequestError;
import com.smaato.sdk.stub.server.StubAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The CSM job: an ad response naming network-event adapters → the adapter loads (and shows) the ad
 * through its network's stand-in SDK, for banner, interstitial and rewarded, falling back to the
 * next network.
 */
@RunWith(RobolectricTestRunner.class)
public class CsmTest {

    /**
     * Counted across tests so that each setUp gets a new publisher id.
     */
    private static int starts;
    /**
     * Callbacks may add entries while the test thread reads the list; the tests compare the exact
     * order of the entries.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private StubAdServer server;
    private ActivityController<Activity> host;
    /**
     * Volatile because they are set in a load callback and read by the test thread after await.
     */
    private volatile InterstitialAd interstitialAd;
    private volatile RewardedInterstitialAd rewardedAd;

    @Before
    public void setUp() throws Exception {
        server = new StubAdServer().start();
        System.setProperty(ApiConnector.AD_SERVER_URL_PROPERTY, server.adUrl());
        // a new publisher id starts the SDK again, on this test's application
        SmaatoSdk.init(RuntimeEnvironment.getApplication(), Config.builder().build(), "55" + ++starts);
        // setup() moves the activity to resumed, so a BannerView can be attached to it and it can
        // start other activities.
        host = Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiConnector.AD_SERVER_URL_PROPERTY);
    }

    @Test
    public void bannerLoadsThroughTheAdMobAdapter() {
        // serveCsm takes the ad space, the network name, the adapter class name and the parameters
        // handed to that adapter.
        server.serveCsm("5001", "AdMob", SMAAdMobCSMBannerAdapter.class.getName(),
                Map.of("adUnitId", "ca-app-pub-0/1", "width", "320", "height", "50"));
        final BannerView bannerView = loadBanner("5001");
        // Exactly a load followed by an impression, with no failure in between.
        assertEquals(Arrays.asList("loaded", "impression"), events);
        // Even a CSM banner is requested from the server with the rich_media format.
        assertEquals("rich_media", server.requests().get(0).get("format"));
        // The view the AdMob adapter placed in the banner is the network's own AdView.
        assertTrue(adView(bannerView) instanceof com.google.android.gms.ads.AdView);
        bannerView.destroy();
    }

    @Test
    public void failingNetworksFallBackToTheNext() {
        // Three networks in order: the first names an adapter class that does not exist and the
        // second has an empty ad unit id; the test expects both to fail and the MoPub adapter to
        // deliver the ad.
        server.serveCsm("5002", "Missing", "com.example.MissingAdapter", Map.of())
                .serveCsm("5002", "Facebook", SMAFacebookCSMBannerAdapter.class.getName(),
                        Map.of("adUnitId", "", "width", "320", "height", "50"))
                .serveCsm("5002", "MoPub", SMAMoPubCSMBannerAdapter.class.getName(), Map.of("adUnitId", "mopub-1"));
        final BannerView bannerView = loadBanner("5002");
        assertEquals(Arrays.asList("loaded", "impression"), events);
        // All fallbacks come from the one ad response, so the server saw a single request.
        assertEquals(1, server.requests().size());
        assertTrue(adView(bannerView) instanceof MoPubView);
        bannerView.destroy();
    }

    @Test
    public void interstitialIsShownThroughTheFacebookAdapter() {
        server.serveCsm("5003", "Facebook", SMAFacebookCSMInterstitialAdapter.class.getName(), Map.of("adUnitId", "123%23456"));
        Interstitial.loadAd("5003", new EventListener() {
            @Override public void onAdLoaded(@NonNull InterstitialAd ad) { interstitialAd = ad; events.add("loaded"); }
            @Override public void onAdFailedToLoad(@NonNull InterstitialRequestError error) { events.add("failed " + error.getInterstitialError()); }
            @Override public void onAdError(@NonNull InterstitialAd ad, @NonNull InterstitialError error) { events.add("error " + error); }
            @Override public void onAdOpened(@NonNull InterstitialAd ad) { events.add("opened"); }
            @Override public void onAdClosed(@NonNull InterstitialAd ad) { events.add("closed"); }
            @Override public void onAdClicked(@NonNull InterstitialAd ad) { events.add("clicked"); }
            @Override public void onAdImpression(@NonNull InterstitialAd ad) { events.add("impression"); }
            @Override public void onAdTTLExpired(@NonNull InterstitialAd ad) { events.add("expired"); }
        });
        // Waits for the first callback and then requires that it is the only one and that it is
        // "loaded".
        await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("loaded"), events);
        assertTrue(interstitialAd.isAvailableForPresentation());

        // Robolectric records the activity start instead of running it, so the Intent is fetched
        // from the host's shadow.
        interstitialAd.showAd(host.get());
        final Intent intent = shadowOf(host.get()).getNextStartedActivity();
        // Builds the recorded activity by hand; setup() takes it to resumed, which is when the ad
        // is shown.
        final ActivityController<InterstitialAdActivity> shown = Robolectric.buildActivity(InterstitialAdActivity.class, intent).setup();
        // The ad activity finishes itself; the loop waits for that.
        await(() -> shown.get().isFinishing());
        // The lifecycle is completed before the last assertion, which expects opened, impression
        // and closed in that order.
        shown.pause().stop().destroy();
        assertEquals(Arrays.asList("loaded", "opened", "impression", "closed"), events);
    }

    @Test
    public void rewardedAdIsShownThroughTheAdMobAdapter() {
        server.serveCsm("5004", "AdMob", SMAAdMobCSMRewardedAdapter.class.getName(), Map.of("adUnitId", "ca-app-pub-0/2"));
        RewardedInterstitial.loadAd("5004", new com.smaato.sdk.rewarded.EventListener() {
            @Override public void onAdLoaded(@NonNull RewardedInterstitialAd ad) { rewardedAd = ad; events.add("loaded"); }
            @Override public void onAdFailedToLoad(@NonNull RewardedRequestError error) { events.add("failed " + error.getRewardedError()); }
            @Override public void onAdError(@NonNull RewardedInterstitialAd ad, @NonNull RewardedError error) { events.add("error " + error); }
            @Override public void onAdClosed(@NonNull RewardedInterstitialAd ad) { events.add("closed"); }
            @Override public void onAdClicked(@NonNull RewardedInterstitialAd ad) { events.add("clicked"); }
            @Override public void onAdStarted(@NonNull RewardedInterstitialAd ad) { events.add("started"); }
            @Override public void onAdReward(@NonNull RewardedInterstitialAd ad) { events.add("reward"); }
            @Override public void onAdTTLExpired(@NonNull RewardedInterstitialAd ad) { events.add("expired"); }
        });
        await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("loaded"), events);

        // showAd takes no activity here, so the Intent is looked up on the application's shadow
        // rather than the host's.
        rewardedAd.showAd();
        final Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final ActivityController<RewardedInterstitialAdActivity> shown =
                Robolectric.buildActivity(RewardedInterstitialAdActivity.class, intent).setup();
        await(() -> shown.get().isFinishing());
        shown.pause().stop().destroy();
        // Rewarded callbacks arrive as started, then reward, then closed.
        assertEquals(Arrays.asList("loaded", "started", "reward", "closed"), events);
    }

    @NonNull
    private BannerView loadBanner(@NonNull String adSpaceId) {
        // The banner is created on the host and set as its content so it is attached to a window
        // before loading.
        final BannerView bannerView = new BannerView(host.get());
        host.get().setContentView(bannerView);
        bannerView.setEventListener(new BannerView.EventListener() {
            @Override public void onAdLoaded(@NonNull BannerView view) { events.add("loaded"); }
            @Override public void onAdFailedToLoad(@NonNull BannerView view, @NonNull BannerError error) { events.add("failed " + error); }
            @Override public void onAdImpression(@NonNull BannerView view) { events.add("impression"); }
            @Override public void onAdClicked(@NonNull BannerView view) { events.add("clicked"); }
            @Override public void onAdTTLExpired(@NonNull BannerView view) { events.add("expired"); }
        });
        bannerView.loadAd(adSpaceId, BannerAdSize.XX_LARGE_320x50);
        // Waits for two events, or stops early on any failure, so the assertion shows the failure
        // text rather than a timeout.
        await(() -> events.size() >= 2 || events.stream().anyMatch(event -> event.startsWith("failed")));
        return bannerView;
    }

    /**
     * The network's view in the banner's ad content view.
     */
    @NonNull
    private static View adView(@NonNull BannerView bannerView) {
        // The banner's first child is expected to be the AdContentView, and that view's first
        // child is the network's own view.
        final ViewGroup content = (ViewGroup) bannerView.getChildAt(0);
        assertTrue(content instanceof AdContentView);
        return content.getChildAt(0);
    }

    /**
     * Runs the main looper until the condition holds (the load answers on a network thread).
     */
    private static void await(@NonNull BooleanSupplier condition) {
        // A 10-second limit; once it passes, the assertion fails with "timed out".
        final long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle() runs the tasks queued on the main looper, where callbacks are delivered; the
            // short sleep gives the loading threads time to post them.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }
}
