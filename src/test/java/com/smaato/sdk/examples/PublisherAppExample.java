/*
 * Runs four formats one after another as a publisher app would, against a StubAdServer that serves
 * ad spaces 1001 to 1004, one kind each. The SDK is started once, after the server's URL is placed
 * in a system property. A banner, an interstitial, a rewarded video and a native ad are then
 * loaded in turn. Each step waits on events in its own printed list or on a captured ad before
 * showing and tearing down. printed is also used by the AdMob and AppLovin host examples.
 */
package com.smaato.sdk.examples;

import static com.smaato.sdk.adapters.MediationHostsTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.*;
import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.banner.widget.BannerView;
import com.smaato.sdk.core.Config;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.api.ApiConnector;
import com.smaato.sdk.core.lifecycle.LifecycleAdapter;
import com.smaato.sdk.core.log.LogLevel;
import com.smaato.sdk.interstitial.EventListener;
import com.smaato.sdk.interstitial.*;
import com.smaato.sdk.nativead.*;
import com.smaato.sdk.rewarded.*;
import com.smaato.sdk.stub.server.StubAdServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

/** The publisher app's part: starts the SDK, loads and shows a banner, an interstitial, a rewarded video and a native ad. */
@RunWith(RobolectricTestRunner.class)
public class PublisherAppExample {

    /**
     * Shared by the interstitial and rewarded steps and written from listener threads; the
     * rewarded wait checks for RewardedInterstitialAd because the field still holds the
     * interstitial until then.
     */
    private volatile Object ad;
    /**
     * Captured in onAdLoaded; non-null is the sign the native load finished.
     */
    private volatile NativeAdRenderer renderer;

    /** A list of events that prints each one added to it as "name: event". */
    public static List<String> printed(String name) {
        // A CopyOnWriteArrayList, so listeners on other threads can add while await reads
        // contains; each add prints the event before storing it.
        return new CopyOnWriteArrayList<String>() {
            @Override public boolean add(String event) { System.out.println(name + ": " + event); return super.add(event); }
        };
    }

    @Test
    public void run() throws Exception {
        final StubAdServer server = new StubAdServer().serve("1001", StubAdServer.Kind.RICH_MEDIA).serve("1002", StubAdServer.Kind.RICH_MEDIA)
                .serve("1003", StubAdServer.Kind.VIDEO).serve("1004", StubAdServer.Kind.NATIVE).start();
        // Set before SmaatoSdk.init and before any load, so ApiConnector is given this server's ad
        // URL.
        System.setProperty(ApiConnector.AD_SERVER_URL_PROPERTY, server.adUrl());
        SmaatoSdk.init(RuntimeEnvironment.getApplication(), Config.builder().setLogLevel(LogLevel.INFO).build(), "1100042525");
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        final List<String> banner = printed("banner");
        final BannerView bannerView = new BannerView(activity);
        bannerView.setEventListener(recorder(BannerView.EventListener.class, banner, arg -> { }));
        // The view is on screen before loadAd, so the banner can be impressed once it renders.
        activity.setContentView(bannerView);
        bannerView.loadAd("1001", BannerAdSize.MEDIUM_RECTANGLE_300x250);
        await(() -> banner.contains("onAdImpression"));
        bannerView.destroy();

        final List<String> interstitial = printed("interstitial");
        Interstitial.loadAd("1002", recorder(EventListener.class, interstitial, arg -> ad = arg));
        await(() -> ad instanceof InterstitialAd);
        ((InterstitialAd) ad).showAd(activity);
        closeInterstitial(activity, interstitial, "onAdImpression");

        RewardedInterstitial.loadAd("1003", recorder(com.smaato.sdk.rewarded.EventListener.class, printed("rewarded"), arg -> ad = arg));
        await(() -> ad instanceof RewardedInterstitialAd);
        ((RewardedInterstitialAd) ad).showAd();
        // showAd starts the activity through the application; the recorded intent is taken from
        // the shadow application and used to build the activity so its views exist.
        final ActivityController<RewardedInterstitialAdActivity> rewarded = Robolectric.buildActivity(RewardedInterstitialAdActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // The ad's view is the first child of the content container, and its first child is the
        // VideoView.
        final ViewGroup adView = (ViewGroup) rewarded.get().<ViewGroup>findViewById(R.id.smaato_sdk_rewarded_ads_content).getChildAt(0);
        final ShadowVideoView player = shadowOf((VideoView) adView.getChildAt(0));
        player.getOnPreparedListener().onPrepared(null); // the video plays to its end, then the user closes it
        player.getOnCompletionListener().onCompletion(null);
        rewarded.get().findViewById(R.id.smaato_sdk_rewarded_ads_close).performClick();
        // Runs the rewarded activity to destruction before the native step begins.
        rewarded.pause().stop().destroy();

        final List<String> nativeAd = printed("native");
        // Passed to loadAd and ended with onDestroy after the click.
        final LifecycleAdapter lifecycle = new LifecycleAdapter(activity);
        NativeAd.loadAd(lifecycle, NativeAdRequest.builder().adSpaceId("1004").build(), new NativeAd.Listener() {
            @Override public void onAdLoaded(NativeAd n, NativeAdRenderer r) { renderer = r; nativeAd.add("onAdLoaded " + r.getAssets().title()); }
            @Override public void onAdFailedToLoad(NativeAd n, NativeAdError error) { nativeAd.add("onAdFailedToLoad " + error); }
            @Override public void onAdImpressed(NativeAd n) { nativeAd.add("onAdImpressed"); }
            @Override public void onAdClicked(NativeAd n) { nativeAd.add("onAdClicked"); }
            @Override public void onTtlExpired(NativeAd n) { nativeAd.add("onTtlExpired"); }
        });
        await(() -> renderer != null);
        // One Button is both the impression view and the only click target, and it becomes the
        // whole content view, which is what leads to onAdImpressed.
        final Button cta = new Button(activity);
        renderer.registerForImpression(cta);
        renderer.registerForClicks(Collections.singletonList(cta));
        activity.setContentView(cta);
        await(() -> nativeAd.contains("onAdImpressed"));
        cta.performClick();
        lifecycle.onDestroy();
        server.stop();
    }
}
