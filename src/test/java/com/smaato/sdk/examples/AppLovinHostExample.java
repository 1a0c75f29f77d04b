/*
 * Plays the part of an app on the AppLovin MAX side. A single SmaatoApplovinMediationAdapter is
 * initialized, loads an MREC ad view, shows it by setting the view as the activity's content, and
 * is destroyed. The same adapter then loads and shows an interstitial. Listener calls go through
 * recorder into one printed list, and each step waits on a name in that list or on the captured
 * view. Parameters answers every call, so both ad kinds get the same custom parameter and
 * placement.
 */
package com.smaato.sdk.examples;

import static com.smaato.sdk.adapters.MediationHostsTest.*;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.listeners.*;
import com.applovin.mediation.adapter.parameters.*;
import com.applovin.sdk.AppLovinSdk;
import com.smaato.sdk.adapters.applovin.SmaatoApplovinMediationAdapter;
import com.smaato.sdk.stub.server.StubAdServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import java.util.*;

/** The AppLovin MAX host's part: initializes the adapter, loads, shows and destroys an ad view, loads and shows an interstitial. */
@RunWith(RobolectricTestRunner.class)
public class AppLovinHostExample {

    /**
     * Set from a listener argument off the test thread and polled by await, so it is volatile.
     */
    private volatile ViewGroup view;

    @Test
    public void run() throws Exception {
        final StubAdServer server = startServer();
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final SmaatoApplovinMediationAdapter adapter = new SmaatoApplovinMediationAdapter(AppLovinSdk.getInstance(activity));
        final List<String> events = PublisherAppExample.printed("applovin");
        adapter.initialize(new Parameters(), activity, (status, message) -> events.add("onCompletion " + status));
        adapter.loadAdViewAd(new Parameters(), MaxAdFormat.MREC, activity,
                recorder(MaxAdViewAdapterListener.class, events, arg -> view = view != null ? view : (ViewGroup) arg));
        await(() -> view != null);
        activity.setContentView(view);
        await(() -> events.contains("onAdViewAdDisplayed"));
        adapter.onDestroy();
        // Printed after onDestroy to show how many child views the ad view keeps.
        events.add("destroyed, " + view.getChildCount() + " views left");
        // One listener serves both load and show, so every interstitial event lands in the same
        // list.
        final MaxInterstitialAdapterListener listener = recorder(MaxInterstitialAdapterListener.class, events, arg -> { });
        adapter.loadInterstitialAd(new Parameters(), activity, listener);
        await(() -> events.contains("onInterstitialAdLoaded"));
        // Shown only after onInterstitialAdLoaded has been recorded.
        adapter.showInterstitialAd(new Parameters(), activity, listener);
        closeInterstitial(activity, events, "onInterstitialAdDisplayed");
        adapter.onDestroy();
        server.stop();
    }

    /** The MAX dashboard's parameters: the publisher id as a custom parameter, the ad space id as the placement. */
    private static final class Parameters implements MaxAdapterResponseParameters, MaxAdapterInitializationParameters {
        /**
         * Each getter builds a new Bundle, so no call can alter what the next one sees; server
         * parameters are always empty.
         */
        @Override public Bundle getServerParameters() { return new Bundle(); }
        @Override public Bundle getCustomParameters() { final Bundle b = new Bundle(); b.putString("sma_pub_id", "1100042003"); return b; }
        @Override public Map<String, Object> getLocalExtraParameters() { return Collections.emptyMap(); }
        @Override public Boolean isAgeRestrictedUser() { return false; }
        @Override public boolean isTesting() { return true; }
        @Override public String getThirdPartyAdPlacementId() { return "7001"; }
    }
}
