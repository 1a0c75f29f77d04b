/*
 * Plays the part of an app using AdMob mediation with the banner and interstitial adapters,
 * against a server from startServer. The banner runs through initialize and loadBannerAd, then
 * waits for loadCallback to store the ad. Its view is then attached to the activity so the
 * impression is reported, and SMAAdMobAdapter.onDestroy is called before printing how many child
 * views remain. The interstitial then reuses the same parameters and ad field, is shown and is
 * closed through closeInterstitial. Every callback is printed through a
 * PublisherAppExample.printed list.
 */
package com.smaato.sdk.examples;

import static com.smaato.sdk.adapters.MediationHostsTest.*;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import com.google.android.gms.ads.*;
import com.google.android.gms.ads.mediation.*;
import com.smaato.sdk.adapters.admob.SMAAdMobAdapter;
import com.smaato.sdk.adapters.admob.banner.SMAAdMobSmaatoBannerAdapter;
import com.smaato.sdk.adapters.admob.interstitial.SMAAdMobSmaatoInterstitialAdapter;
import com.smaato.sdk.stub.server.StubAdServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import java.util.*;

/** The AdMob host's part: initializes the banner adapter, loads, shows and destroys a banner, loads and shows an interstitial. */
@RunWith(RobolectricTestRunner.class)
public class AdMobHostExample {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Bundle parameters = new Bundle(); // the AdMob dashboard's server parameters
    /**
     * Written by onSuccess on whatever thread delivers the load and polled by await on the test
     * thread, hence volatile.
     */
    private volatile Object ad;

    @Test
    public void run() throws Exception {
        final StubAdServer server = startServer();
        // The same bundle goes into both the banner and the interstitial configuration, so both
        // ads use this one string.
        parameters.putString("parameter", "adSpaceId=7001&publisher_v2=1100042002");
        final List<String> banner = PublisherAppExample.printed("admob banner");
        final SMAAdMobSmaatoBannerAdapter bannerAdapter = new SMAAdMobSmaatoBannerAdapter();
        bannerAdapter.initialize(activity, () -> banner.add("onInitializationSucceeded"), Collections.emptyList());
        bannerAdapter.loadBannerAd(new MediationBannerAdConfiguration(activity, parameters, true, new AdSize(300, 250)),
                loadCallback(MediationBannerAdCallback.class, banner));
        await(() -> ad != null);
        final ViewGroup view = (ViewGroup) ((MediationBannerAd) ad).getView();
        activity.setContentView(view);
        // Reached only after the view is in the activity's content; the recorder adds
        // "reportAdImpression" to the list when the adapter makes that call.
        await(() -> banner.contains("reportAdImpression"));
        SMAAdMobAdapter.onDestroy();
        // Printed after onDestroy so the output shows how many children the banner view kept.
        banner.add("destroyed, " + view.getChildCount() + " views left");

        final List<String> interstitial = PublisherAppExample.printed("admob interstitial");
        new SMAAdMobSmaatoInterstitialAdapter().loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, parameters, true),
                loadCallback(MediationInterstitialAdCallback.class, interstitial));
        // Checks the type rather than null, because ad still holds the banner until the
        // interstitial's onSuccess replaces it.
        await(() -> ad instanceof MediationInterstitialAd);
        ((MediationInterstitialAd) ad).showAd(activity);
        closeInterstitial(activity, interstitial, "reportAdImpression");
        SMAAdMobAdapter.onDestroy();
        server.stop();
    }

    /** The host's load callback: keeps the ad and hands back an ad callback that prints each call. */
    private <A, C> MediationAdLoadCallback<A, C> loadCallback(Class<C> type, List<String> events) {
        return new MediationAdLoadCallback<A, C>() {
            // onSuccess stores the ad before returning the recorder, so await sees it; the
            // recorder's extra action does nothing here.
            @Override public C onSuccess(A mediationAd) { events.add("onSuccess"); ad = mediationAd; return recorder(type, events, arg -> { }); }
            @Override public void onFailure(AdError adError) { events.add("onFailure " + adError); }
        };
    }
}
