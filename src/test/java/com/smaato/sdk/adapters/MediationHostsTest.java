/*
 * Plays the AdMob and AppLovin MAX hosts against the Smaato mediation adapters. Each test builds
 * host-side parameters, calls the adapter's load entry point and waits with await while the main
 * looper drains. It then shows the ad in a Robolectric activity and checks the exact ordered
 * callback names in events. recorder captures callbacks as a dynamic proxy over any listener
 * interface, and loadCallback keeps the loaded ad in the volatile field ad. startServer, await,
 * recorder and closeInterstitial are public static so the MoPub tests can reuse them. tearDown
 * undoes the global SDK state that the tests change.
 */
package com.smaato.sdk.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.mediation.*;
import com.smaato.sdk.adapters.admob.SMAAdMobAdapter;
import com.smaato.sdk.adapters.admob.banner.SMAAdMobSmaatoBannerAdapter;
import com.smaato.sdk.adapters.admob.interstitial.SMAAdMobSmaatoInterstitialAdapter;
import com.smaato.sdk.adapters.admob.nativead.SMAAdMobSmaatoNativeAdapter;
import com.smaato.sdk.adapters.admob.rewarded.SMAAdMobSmaatoRewardedVideoAdapter;
import com.smaato.sdk.adapters.applovin.SmaatoApplovinMediationAdapter;
import com.smaato.sdk.banner.widget.BannerView;
import com.smaato.sdk.core.Config;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.api.ApiConnector;
import com.smaato.sdk.interstitial.InterstitialAdActivity;
import com.smaato.sdk.rewarded.R;
import com.smaato.sdk.rewarded.RewardedInterstitialAdActivity;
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

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The mediation jobs: each test plays an outside network's SDK (AdMob, AppLovin MAX), which drives
 * the adapter through its mediation API; the adapter starts the SDK and loads from the stand-in ad
 * server (rich media 7001, video 7002, native 7003).
 */
@RunWith(RobolectricTestRunner.class)
public class MediationHostsTest {

    /**
     * Static, so it survives across the per-test instances that JUnit creates.
     */
    private static int starts;
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * ++starts runs before the concatenation, so the first instance gets "551", the next "552",
     * and so on, giving each test its own publisher id.
     */
    private final String publisherId = "55" + ++starts;
    /**
     * Built per test around the activity's AppLovinSdk instance; tearDown calls its onDestroy.
     */
    private final SmaatoApplovinMediationAdapter appLovin = new SmaatoApplovinMediationAdapter(AppLovinSdk.getInstance(activity));
    private StubAdServer server;
    /**
     * May be set from a callback thread other than the one polling it in await, hence volatile.
     */
    private volatile Object ad;

    @Before
    public void setUp() throws IOException {
        server = startServer();
    }

    @After
    public void tearDown() {
        // Resets global state a test may change: the AppLovin initialize test shows COPPA turned
        // on by isAgeRestrictedUser and GPS turned off by is_location_collection_enabled false.
        SMAAdMobAdapter.onDestroy();
        appLovin.onDestroy();
        SmaatoSdk.setCoppa(false);
        SmaatoSdk.setGPSEnabled(true);
        server.stop();
        // Cleared after stopping, so later tests do not send requests to this server's URL.
        System.clearProperty(ApiConnector.AD_SERVER_URL_PROPERTY);
    }

    @Test
    public void adMobInitializesThenABannerStartsTheSdkAndIsLoadedShownAndDestroyed() {
        final SMAAdMobSmaatoBannerAdapter adapter = new SMAAdMobSmaatoBannerAdapter();
        // The initialize callback runs before initialize returns, since the assertion below reads
        // it at index 0 without awaiting.
        adapter.initialize(activity, () -> events.add("initialized"), Collections.emptyList());
        // Removing "initialized" leaves events holding only the load and ad callbacks for the
        // final check.
        assertEquals(Arrays.asList("initialized", "23.2.2", "23.2.2"),
                Arrays.asList(events.remove(0), adapter.getVersionInfo().toString(), adapter.getSDKVersionInfo().toString()));
        // The requested 320x250 reaches the server as width 300 and height 250, as the query check
        // below shows.
        final MediationBannerAdConfiguration configuration = new MediationBannerAdConfiguration(activity, adMobParameters("7001"), true,
                new AdSize(320, 250));
        adapter.loadBannerAd(configuration, loadCallback(MediationBannerAdCallback.class));
        await(() -> ad != null);
        assertEquals(Arrays.asList(publisherId, "300", "250", "SMAAdMobSmaatoBannerAdapter"), query("pub", "width", "height", "mediationname"));
        // showBanner waits for reportAdImpression, which the recorder logs on the
        // MediationBannerAdCallback returned from onSuccess.
        showBanner(((MediationBannerAd) ad).getView(), "reportAdImpression", SMAAdMobAdapter::onDestroy);
        assertEquals(Arrays.asList("success", "reportAdImpression"), events);
    }

    @Test
    public void adMobInterstitialIsShownByTheHostAndClosed() {
        final SMAAdMobSmaatoInterstitialAdapter adapter = new SMAAdMobSmaatoInterstitialAdapter();
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, adMobParameters("7001"), true),
                loadCallback(MediationInterstitialAdCallback.class));
        await(() -> ad != null);
        ((MediationInterstitialAd) ad).showAd(activity);
        // closeInterstitial builds InterstitialAdActivity from the intent that showAd started from
        // the host activity.
        closeInterstitial(activity, events, "reportAdImpression");
        assertEquals(Arrays.asList("success", "onAdOpened", "reportAdImpression", "onAdClosed"), events);
    }

    @Test
    public void adMobRewardedVideoIsShownByTheHostAndRewards() {
        SmaatoSdk.init(RuntimeEnvironment.getApplication(), Config.builder().build(), publisherId); // the rewarded adapter does not start it
        new SMAAdMobSmaatoRewardedVideoAdapter().loadRewardedAd(new MediationRewardedAdConfiguration(activity,
                adMobParameters("7002"), true), loadCallback(MediationRewardedAdCallback.class));
        await(() -> ad != null);
        ((MediationRewardedAd) ad).showAd(activity);
        // playRewarded takes the next started activity from the application, not from the host
        // activity as closeInterstitial does.
        playRewarded();
        assertEquals(Arrays.asList("success", "reportAdImpression", "onAdOpened", "onVideoStart", "onVideoComplete",
                "onUserEarnedReward", "onAdClosed"), events);
        // Cleared so the failure case is checked from an empty list.
        events.clear();
        // Adspace 7999 is not served, so the load fails; the check below matches only the AdError
        // prefix with code 3 and leaves the rest of its text unchecked.
        new SMAAdMobSmaatoRewardedVideoAdapter().loadRewardedAd(new MediationRewardedAdConfiguration(activity,
                adMobParameters("7999"), true), loadCallback(MediationRewardedAdCallback.class));
        await(() -> !events.isEmpty());
        assertTrue(events.get(0), events.get(0).startsWith("failure AdError{code=3,"));
    }

    @Test
    public void adMobNativeAdTracksTheHostsViews() {
        final SMAAdMobSmaatoNativeAdapter adapter = new SMAAdMobSmaatoNativeAdapter();
        for (int request = 0; request < 2; request++) { // both load; tearDown's onDestroy releases both
            adapter.loadNativeAd(new MediationNativeAdConfiguration(activity, adMobParameters("7003"), true,
                    new NativeAdOptions(false)), loadCallback(MediationNativeAdCallback.class));
        }
        // Two "success" events mean both loads finished; ad then holds whichever mapper arrived
        // last.
        await(() -> events.size() == 2);
        final View callToAction = new View(activity);
        activity.setContentView(callToAction);
        ((UnifiedNativeAdMapper) ad).trackViews(callToAction, Collections.singletonMap("3002", callToAction), Collections.emptyMap());
        await(() -> events.contains("reportAdImpression"));
        // The click on the tracked view is recorded as reportAdClicked on the callback from the
        // last onSuccess.
        callToAction.performClick();
        assertEquals(Arrays.asList("success", "success", "reportAdImpression", "reportAdClicked"), events);
    }

    @Test
    public void appLovinInitializeStartsTheSdkThenAnAdViewIsLoadedDisplayedAndDestroyed() {
        // initialize needs no placement id; the completion status is logged as "onCompletion "
        // followed by its value.
        appLovin.initialize(new MaxParameters(null), activity, (status, message) -> events.add("onCompletion " + status));
        // Besides the completion, this shows that initialize started the SDK with sma_pub_id as
        // the publisher id and took COPPA and GPS from MaxParameters.
        assertEquals(Arrays.asList("onCompletion DOES_NOT_APPLY", publisherId, true, false, "22.7.0", "11.11.3.0"), Arrays.asList(events.remove(0),
                SmaatoSdk.getPublisherId(), SmaatoSdk.getCoppa(), SmaatoSdk.isGPSEnabled(), appLovin.getSdkVersion(), appLovin.getAdapterVersion()));
        // The consumer stores each call's first argument in ad, so after onAdViewAdLoaded it holds
        // the loaded view that showBanner displays.
        appLovin.loadAdViewAd(new MaxParameters("7001"), MaxAdFormat.MREC, activity, recorder(MaxAdViewAdapterListener.class, events, arg -> ad = arg));
        await(() -> ad != null);
        assertEquals(Arrays.asList(publisherId, "300", "250", "SmaatoApplovinMediationAdapter"), query("pub", "width", "height", "mediationname"));
        // showBanner casts the view to BannerView, so the adapter's loaded view has to be one.
        showBanner((View) ad, "onAdViewAdDisplayed", appLovin::onDestroy);
        assertEquals(Arrays.asList("onAdViewAdLoaded", "onAdViewAdDisplayed"), events);
    }

    @Test
    public void appLovinInterstitialAndRewardedAreShownAndClosed() {
        // A null completion listener: this test records nothing about initialization.
        appLovin.initialize(new MaxParameters(null), activity, null);
        // One listener is reused, so the load failure at the end lands in the same events list.
        final MaxInterstitialAdapterListener interstitial = recorder(MaxInterstitialAdapterListener.class, events, arg -> { });
        appLovin.loadInterstitialAd(new MaxParameters("7001"), activity, interstitial);
        await(() -> events.contains("onInterstitialAdLoaded"));
        appLovin.showInterstitialAd(new MaxParameters("7001"), activity, interstitial);
        closeInterstitial(activity, events, "onInterstitialAdDisplayed");
        final MaxRewardedAdapterListener rewarded = recorder(MaxRewardedAdapterListener.class, events, arg -> { });
        appLovin.loadRewardedAd(new MaxParameters("7002"), activity, rewarded);
        await(() -> events.contains("onRewardedAdLoaded"));
        appLovin.showRewardedAd(new MaxParameters("7002"), activity, rewarded);
        playRewarded();
        // An empty placement fails before any await runs, since the assertion follows directly;
        // the recorder appends the MaxAdapterError code -5202.
        appLovin.loadInterstitialAd(new MaxParameters(""), activity, interstitial);
        assertEquals(Arrays.asList("onInterstitialAdLoaded", "onInterstitialAdDisplayed", "onInterstitialAdHidden", "onRewardedAdLoaded",
                "onRewardedAdVideoStarted", "onUserRewarded", "onRewardedAdVideoCompleted", "onRewardedAdHidden",
                "onInterstitialAdLoadFailed -5202"), events);
    }

    /** The AdMob dashboard's server parameters. */
    private Bundle adMobParameters(String adSpaceId) {
        // Both values travel in one "parameter" string in query form, e.g.
        // adSpaceId=7001&publisher_v2=551 for publisher id 551.
        final Bundle bundle = new Bundle();
        bundle.putString("parameter", "adSpaceId=" + adSpaceId + "&publisher_v2=" + publisherId);
        return bundle;
    }

    /** The AdMob host's load callback: keeps the ad, and records every call on the ad callback it returns. */
    private <A, C> MediationAdLoadCallback<A, C> loadCallback(Class<C> type) {
        // Anonymous, so it shares the test's events and ad; A and C are inferred from the call
        // site.
        return new MediationAdLoadCallback<A, C>() {
            @Override
            public C onSuccess(A mediationAd) {
                events.add("success");
                // Set after "success" is added; tests await ad != null, so this assignment is the
                // signal that the load finished.
                ad = mediationAd;
                // Returns a fresh recorder for each load; its consumer ignores arguments, so ad
                // callbacks never overwrite ad.
                return recorder(type, events, arg -> { });
            }

            @Override
            public void onFailure(AdError adError) {
                // AdError's string form is recorded, which the rewarded test matches by prefix.
                events.add("failure " + adError);
            }
        };
    }

    /** The MAX dashboard's parameters: the publisher id as a custom parameter, an age-restricted user, no location. */
    private final class MaxParameters implements MaxAdapterResponseParameters, MaxAdapterInitializationParameters {
        /**
         * Null for initialize and an adspace id for loads; returned as the third-party placement
         * id.
         */
        private final String placementId;

        MaxParameters(String placementId) { this.placementId = placementId; }
        @Override public Bundle getServerParameters() { return new Bundle(); }
        /**
         * The publisher id travels as the custom parameter sma_pub_id; server parameters stay
         * empty.
         */
        @Override public Bundle getCustomParameters() { final Bundle b = new Bundle(); b.putString("sma_pub_id", publisherId); return b; }
        @Override public Map<String, Object> getLocalExtraParameters() { return Collections.singletonMap("is_location_collection_enabled", false); }
        @Override public Boolean isAgeRestrictedUser() { return true; }
        @Override public boolean isTesting() { return true; }
        @Override public String getThirdPartyAdPlacementId() { return placementId; }
    }

    /** A host callback that records each call (with its first argument if that is a status or an error) and hands on that argument. */
    public static <T> T recorder(Class<T> type, List<String> events, Consumer<Object> firstArgument) {
        // A JDK dynamic proxy, so one helper serves any listener interface; the handler returns
        // null, the value for the void callbacks recorded here.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Calls without arguments give a null args array, so arg is null then.
            final Object arg = args == null ? null : args[0];
            // Only a MaxAdapterError (its code, e.g. -5202) or an enum is appended; any other
            // argument leaves the bare method name.
            events.add(method.getName() + (arg instanceof MaxAdapterError ? " " + ((MaxAdapterError) arg).getErrorCode()
                    : arg instanceof Enum ? " " + arg : ""));
            // Runs for every call, including those whose argument is null.
            firstArgument.accept(arg);
            return null;
        }));
    }

    /** The query parameters of the first ad request. */
    private List<String> query(String... names) {
        // Looks up each name in the first request's query map, so a missing parameter gives null
        // in the list.
        return Stream.of(names).map(server.requests().get(0)::get).collect(Collectors.toList());
    }

    /** Shows the banner view in the host's activity until its impression, then destroys it through the host. */
    private void showBanner(View view, String impression, Runnable destroy) {
        activity.setContentView(view);
        // Advances the main looper five seconds of time before awaiting, so work scheduled with a
        // delay can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> events.contains(impression));
        destroy.run();
        // Destroying through the host has to empty the BannerView.
        assertEquals(0, ((BannerView) view).getChildCount());
    }

    /** Opens the interstitial the ad started from the host's activity, waits for its impression, and closes it. */
    public static void closeInterstitial(Activity activity, List<String> events, String impression) {
        // Robolectric records started activities instead of launching them, so the test builds
        // InterstitialAdActivity itself from that intent.
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        final ActivityController<InterstitialAdActivity> controller = Robolectric.buildActivity(InterstitialAdActivity.class, intent).setup();
        // The first child of the content frame is the ad's root; its second child is clicked below
        // to close the ad.
        final ViewGroup root = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        await(() -> events.contains(impression));
        root.getChildAt(1).performClick();
        // Finishes the built activity's lifecycle after the close click.
        controller.pause().stop().destroy();
    }

    /** Opens the rewarded ad the SDK started, plays its video to the end, and closes it. */
    private static void playRewarded() {
        final Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final ActivityController<RewardedInterstitialAdActivity> controller =
                Robolectric.buildActivity(RewardedInterstitialAdActivity.class, intent).setup();
        final ViewGroup content = controller.get().findViewById(R.id.smaato_sdk_rewarded_ads_content);
        // The VideoView is the first child of the content view's first child.
        final ShadowVideoView player = shadowOf((VideoView) ((ViewGroup) content.getChildAt(0)).getChildAt(0));
        // ShadowVideoView plays no media, so the test fires the prepared and then the completion
        // listener by hand; the events checked in the tests show the video start, completion and
        // reward callbacks.
        player.getOnPreparedListener().onPrepared(null);
        player.getOnCompletionListener().onCompletion(null);
        // Closed only after completion, so the reward comes before the hidden or closed callback.
        controller.get().findViewById(R.id.smaato_sdk_rewarded_ads_close).performClick();
        controller.pause().stop().destroy();
    }

    /** Starts the stand-in ad server and points the SDK at it. */
    public static StubAdServer startServer() throws IOException {
        // Adspaces 7001, 7002 and 7003 serve rich media, video and native; the tests show any
        // other id getting no ad.
        final StubAdServer server = new StubAdServer().serve("7001", StubAdServer.Kind.RICH_MEDIA)
                .serve("7002", StubAdServer.Kind.VIDEO).serve("7003", StubAdServer.Kind.NATIVE).start();
        // A system property, so the SDK's ApiConnector sends its requests here until tearDown
        // clears it.
        System.setProperty(ApiConnector.AD_SERVER_URL_PROPERTY, server.adUrl());
        return server;
    }

    /** Runs the main looper until the condition holds (loads answer on a network thread). */
    public static void await(BooleanSupplier condition) {
        // Fails after 10 seconds of wall-clock time; each round idles 100 ms of looper time, then
        // sleeps 10 ms for other threads.
        final long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Turns an interruption into a test failure.
                throw new AssertionError(e);
            }
        }
    }
}
