/*
 * Drives the Smaato MoPub interstitial adapter the way the MoPub host would, in one straight run.
 * It starts the StubAdServer, inits the SDK, loads through the adapter with a recording listener,
 * waits for the loaded callback, shows the ad, closes the opened interstitial activity,
 * invalidates the adapter and stops the server. The order matters: showInterstitial runs only
 * after onInterstitialLoaded is recorded, and closeInterstitial needs the activity that the show
 * started.
 */
package com.mopub.mobileads;

import static com.smaato.sdk.adapters.MediationHostsTest.*;

import android.app.Activity;
import com.smaato.sdk.adapters.mopub.interstitial.SMAMoPubSmaatoInterstitialAdapter;
import com.smaato.sdk.core.*;
import com.smaato.sdk.examples.PublisherAppExample;
import com.smaato.sdk.stub.server.StubAdServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import java.util.*;

/** The MoPub host's part, from its package where the custom event's methods are visible: load, show and invalidate. */
@RunWith(RobolectricTestRunner.class)
public class MoPubHostExample {

    @Test
    public void run() throws Exception {
        final StubAdServer server = startServer();
        SmaatoSdk.init(RuntimeEnvironment.getApplication(), Config.builder().build(), "1100042001");
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = PublisherAppExample.printed("mopub interstitial");
        final CustomEventInterstitial adapter = new SMAMoPubSmaatoInterstitialAdapter();
        adapter.loadInterstitial(activity, recorder(CustomEventInterstitial.CustomEventInterstitialListener.class, events, arg -> { }),
                Collections.emptyMap(), Map.of("publisherId", "1100042001", "adspaceId", "7001"));
        // await keeps running the main looper until the listener has recorded the load.
        await(() -> events.contains("onInterstitialLoaded"));
        adapter.showInterstitial();
        closeInterstitial(activity, events, "onInterstitialImpression");
        adapter.onInvalidate();
        server.stop();
    }
}
