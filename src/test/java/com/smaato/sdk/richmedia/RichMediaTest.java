/*
 * Runs Robolectric tests that load rich media ads from a local StubAdServer, which serves ad space
 * 3001, through a core AdLoader built by hand around one rich media module. Each test attaches the
 * presenter's view to an activity and drives it. setUp points ad requests at the server through a
 * system property and initialises the SDK, and tearDown stops the server and clears the property.
 * The tests record listener callbacks by name into the shared events list through a dynamic proxy
 * and advance the main looper with idle. They call the bridge objects the web view registered, as
 * the page would, to trigger expand, close, open and orientation changes.
 */
package com.smaato.sdk.richmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.AndroidsInjector;
import com.smaato.sdk.core.Config;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.ad.AdLoader;
import com.smaato.sdk.core.ad.AdLoaderException;
import com.smaato.sdk.core.ad.AdLoaderPlugin;
import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.ad.AdRequest;
import com.smaato.sdk.core.ad.AdSettings;
import com.smaato.sdk.core.ad.ApiAdResponseCache;
import com.smaato.sdk.core.ad.BannerAdPresenter;
import com.smaato.sdk.core.ad.DiAdLayer;
import com.smaato.sdk.core.ad.InterstitialAdPresenter;
import com.smaato.sdk.core.api.ApiConnector;
import com.smaato.sdk.core.api.ExpirationTimestampFactory;
import com.smaato.sdk.core.datacollector.DataCollector;
import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.core.framework.ModuleInterface;
import com.smaato.sdk.core.gdpr.SomaGdprDataSource;
import com.smaato.sdk.core.log.DiLogLayer;
import com.smaato.sdk.core.network.NetworkClient;
import com.smaato.sdk.core.repository.AdTypeStrategy;
import com.smaato.sdk.core.repository.RawDataStrategyFactory;
import com.smaato.sdk.core.util.CurrentTimeProvider;
import com.smaato.sdk.core.util.HeaderUtils;
import com.smaato.sdk.richmedia.framework.BannerRichMediaModuleInterface;
import com.smaato.sdk.richmedia.framework.InterstitialRichMediaModuleInterface;
import com.smaato.sdk.richmedia.util.HtmlUtils;
import com.smaato.sdk.richmedia.util.MraidBridgeInterfaceImpl;
import com.smaato.sdk.richmedia.widget.AdWebView;
import com.smaato.sdk.richmedia.widget.RichMediaAdView;
import com.smaato.sdk.stub.server.StubAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Rich media banners and interstitials loaded from the stand-in ad server through the core's
 * AdLoader and the rich media modules, shown in an activity, and driven by MRAID calls of the page.
 */
@RunWith(RobolectricTestRunner.class)
public class RichMediaTest {

    /**
     * Holds the method names of listener callbacks in call order. It is copy-on-write so it can be
     * appended to and read from different threads without extra locking.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private StubAdServer server;
    private Activity activity;
    /**
     * Keeps the proxy made by recorder strongly reachable for the whole test, whatever kind of
     * reference the presenter keeps to its listener.
     */
    private Object listener;

    @Before
    public void setUp() throws Exception {
        // Serves rich media for ad space 3001, the same id that load requests.
        server = new StubAdServer().serve("3001", StubAdServer.Kind.RICH_MEDIA).start();
        // tearDown clears this property, so later tests fall back to the default ad server
        // address.
        System.setProperty(ApiConnector.AD_SERVER_URL_PROPERTY, server.adUrl());
        SmaatoSdk.init(RuntimeEnvironment.getApplication(), Config.builder().build(), "1100042600");
        // setup() takes the activity through create, start and resume, so views can be attached to
        // it and its package manager shadow can be queried.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiConnector.AD_SERVER_URL_PROPERTY);
    }

    @Test
    public void bannerIsImpressedAndFollowsMraidCommandsOfThePage() throws Exception {
        final BannerAdPresenter presenter = (BannerAdPresenter) load(new BannerRichMediaModuleInterface(), BannerAdPresenter.class);
        presenter.setListener(recorder(BannerAdPresenter.Listener.class));
        final RichMediaAdView view = (RichMediaAdView) presenter.getAdContentView(activity);
        final AdWebView webView = view.findViewById(R.id.webView);
        assertNotNull(webView);
        // The second child of the ad view must carry the semitransparent resource colour, so this
        // assertion depends on the child order inside RichMediaAdView.
        assertEquals(activity.getResources().getColor(R.color.smaato_sdk_richmedia_ui_semitransparent),
                ((ColorDrawable) view.getChildAt(1).getBackground()).getColor());

        // Fires the page-finished callbacks on the shadow web view before the view is attached.
        // The test then attaches it and runs two seconds of looper time before expecting exactly
        // one impression.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        activity.setContentView(view);
        idle(2);
        final String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        // The loaded HTML must contain the ad text and an inline window.mraid= script, and must
        // not reference an external mraid.js file.
        assertTrue(page.contains("Stand-in rich media ad") && page.contains("window.mraid=") && !page.contains("src=\"mraid.js\""));
        assertEquals(Collections.singletonList("onAdImpressed"), events);
        // The guard window.mraidbridge&& makes the evaluated script do nothing when the page has
        // no bridge object.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().startsWith("window.mraidbridge&&mraidbridge."));

        // Page-side MRAID commands reach Java through the object registered under
        // HtmlUtils.EVENT_BRIDGE. Calling it directly with a JSON name and value mimics the page.
        final MraidBridgeInterfaceImpl bridge = (MraidBridgeInterfaceImpl) shadowOf(webView).getJavascriptInterface(HtmlUtils.EVENT_BRIDGE);
        bridge.call("{\"name\":\"expand\",\"value\":null}");
        idle(1);
        // An expand command reports a click before the expand itself.
        assertEquals(Arrays.asList("onAdImpressed", "onAdClicked", "onAdExpanded"), events);

        bridge.call("{\"name\":\"close\"}");
        idle(1);
        assertEquals("onAdClosed", events.get(3));
        // After close, the web view must be back inside the banner's own view rather than in an
        // expanded container.
        assertEquals(view, webView.getParent());

        final String url = "https://example.com/landing";
        // Registers a handler for the VIEW intent of the URL, so the open command finds an
        // activity to start. The started intent must carry the URL as its data.
        final ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        bridge.call("{\"name\":\"open\",\"value\":\"" + url + "\"}");
        idle(1);
        assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void interstitialIsViewedShowsItsCloseButtonAndCloses() throws Exception {
        final InterstitialAdPresenter presenter =
                (InterstitialAdPresenter) load(new InterstitialRichMediaModuleInterface(), InterstitialAdPresenter.class);
        presenter.setListener(recorder(InterstitialAdPresenter.Listener.class));
        activity.setContentView(presenter.getAdContentView(activity));
        idle(2);
        assertTrue(events.contains("onShowCloseButton") && events.contains("onAdViewed"));

        presenter.onCloseClicked();
        assertEquals("onClose", events.get(events.size() - 1));
    }

    @Test
    public void expandedBannerPutsBackTheActivitysOrientationOnClose() throws Exception {
        // Registers the test activity with the shadow package manager, declaring that it handles
        // orientation and screen size changes itself. The orientation assertions below run against
        // this setup.
        final ActivityInfo info = new ActivityInfo();
        info.packageName = activity.getPackageName();
        info.name = activity.getComponentName().getClassName();
        info.configChanges = ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE;
        shadowOf(activity.getPackageManager()).addOrUpdateActivity(info);
        final BannerAdPresenter presenter = (BannerAdPresenter) load(new BannerRichMediaModuleInterface(), BannerAdPresenter.class);
        final RichMediaAdView view = (RichMediaAdView) presenter.getAdContentView(activity);
        final AdWebView webView = view.findViewById(R.id.webView);
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        activity.setContentView(view);
        idle(2);
        final MraidBridgeInterfaceImpl bridge = (MraidBridgeInterfaceImpl) shadowOf(webView).getJavascriptInterface(HtmlUtils.EVENT_BRIDGE);
        // Property setters such as orientationProperties go through this second interface, while
        // commands such as expand and close go through EVENT_BRIDGE.
        final MraidBridgeInterfaceImpl propertiesBridge = (MraidBridgeInterfaceImpl) shadowOf(webView).getJavascriptInterface(HtmlUtils.PROPERTIES_BRIDGE);

        // A forceOrientation set before expand takes effect when expanding. A change made while
        // expanded applies at once, and close restores the activity's default unspecified
        // orientation.
        propertiesBridge.call("{\"name\":\"orientationProperties\",\"value\":{\"forceOrientation\":\"landscape\"}}");
        bridge.call("{\"name\":\"expand\",\"value\":null}");
        idle(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        propertiesBridge.call("{\"name\":\"orientationProperties\",\"value\":{\"forceOrientation\":\"portrait\"}}");
        idle(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        bridge.call("{\"name\":\"close\"}");
        idle(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    /**
     * Every call through the proxy appends the method name to events and returns null, including
     * calls to toString or equals. It therefore suits listener methods that return void.
     */
    private <T> T recorder(@NonNull Class<T> type) {
        listener = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            events.add(method.getName());
            return null;
        });
        return type.cast(listener);
    }

    private static void idle(int seconds) {
        // Advances the paused main looper's clock by the given seconds and runs every task due in
        // that time, including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Loads through a core AdLoader that knows only the given module (the test modules listed in
     * src/test/resources support the same presenters), with the SDK's own parts.
     */
    private static AdPresenter load(@NonNull ModuleInterface module, @NonNull Class<? extends AdPresenter> presenterClass) throws Exception {
        // Reads the SDK's DI container from a private static field that SmaatoSdk.init fills, so
        // load only works after setUp has run.
        final Field field = AndroidsInjector.class.getDeclaredField("diConstructor");
        field.setAccessible(true);
        final DiConstructor di = (DiConstructor) field.get(null);
        // The loader knows only the given module. It looks up that module's plugin in the
        // container by the module's DI name, getting null when absent, and sends requests through
        // a fresh ApiConnector built from container parts.
        final AdLoader adLoader = new AdLoader(DiLogLayer.getLoggerFrom(di), Collections.singletonList(module),
                m -> DiAdLayer.tryGetOrNull(di, m.moduleDiName(), AdLoaderPlugin.class),
                new ApiConnector(DiLogLayer.getLoggerFrom(di), di.get(NetworkClient.class), di.get(HeaderUtils.class),
                        di.get(ExpirationTimestampFactory.class), di.get(CurrentTimeProvider.class)),
                di.get(ApiAdResponseCache.class), new RawDataStrategyFactory(), di.get(DataCollector.class), di.get(SomaGdprDataSource.class), null);
        // Completed by whichever listener callback fires, with either the presenter or the
        // AdLoaderException.
        final CompletableFuture<Object> result = new CompletableFuture<>();
        adLoader.setListener(new AdLoader.Listener() {
            @Override public void onAdLoadSuccess(@NonNull AdLoader loader, @NonNull AdPresenter adPresenter) { result.complete(adPresenter); }
            @Override public void onAdLoadError(@NonNull AdLoader loader, @NonNull AdLoaderException e) { result.complete(e); }
        });
        adLoader.requestAd(new AdTypeStrategy() {
            // A key per presenter class, so banner and interstitial loads use distinct keys.
            @NonNull @Override public String getUniqueKeyForType() { return "richmedia_" + presenterClass.getSimpleName(); }
            @NonNull @Override public Class<? extends AdPresenter> getAdPresenterClass() { return presenterClass; }
        }, new AdRequest.Builder().setAdSettings(new AdSettings.Builder().setPublisherId(SmaatoSdk.getPublisherId())
                .setAdSpaceId("3001").setAdFormat(AdFormat.RICH_MEDIA).setWidth(320).setHeight(50).build()).build());
        // Waits at most 10 seconds, throwing TimeoutException otherwise. A load error reaches the
        // cast as an exception object and fails there with ClassCastException.
        return (AdPresenter) result.get(10, TimeUnit.SECONDS);
    }
}
