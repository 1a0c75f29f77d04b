/*
 * Wires one rich media ad view: a new web view, an interactor over a data provider and a fresh
 * MRAID state machine, and a presenter that joins them to bridges into the page. The presenter
 * also gets a layout tracker, a lifecycle monitor, an orientation controller, the app background
 * detector and a permission checker. The logger, background detector and location supplier are
 * shared by every view; the other parts are made anew on each call. The placement type comes from
 * the ad object.
 */
package com.smaato.sdk.richmedia.mraid;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import com.smaato.sdk.core.GeoInfo;
import com.smaato.sdk.core.appbgdetection.AppBackgroundDetector;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.PermissionChecker;
import com.smaato.sdk.core.util.StateMachine;
import com.smaato.sdk.core.util.fi.NullableSupplier;
import com.smaato.sdk.richmedia.ad.InterstitialAdObject;
import com.smaato.sdk.richmedia.framework.LifecycleMonitor;
import com.smaato.sdk.richmedia.mraid.bridge.CommandBridge;
import com.smaato.sdk.richmedia.mraid.bridge.EventBridge;
import com.smaato.sdk.richmedia.mraid.bridge.PropertiesBridge;
import com.smaato.sdk.richmedia.mraid.bridge.WebViewBridge;
import com.smaato.sdk.richmedia.mraid.dataprovider.DataProvider;
import com.smaato.sdk.richmedia.mraid.dataprovider.ScreenMetrics;
import com.smaato.sdk.richmedia.mraid.interactor.MraidInteractor;
import com.smaato.sdk.richmedia.mraid.presenter.MraidPresenterImpl;
import com.smaato.sdk.richmedia.mraid.presenter.OrientationController;
import com.smaato.sdk.richmedia.util.ActivityUtils;
import com.smaato.sdk.richmedia.util.HtmlUtils;
import com.smaato.sdk.richmedia.util.MraidBridgeInterface;
import com.smaato.sdk.richmedia.util.MraidBridgeInterfaceImpl;
import com.smaato.sdk.richmedia.util.NoOpMraidBridgeInterface;
import com.smaato.sdk.richmedia.widget.AdWebView;
import com.smaato.sdk.richmedia.widget.RichMediaAdView;
import com.smaato.sdk.richmedia.widget.ScreenStateMonitor;

import java.util.EnumSet;

/**
 * Builds the view of a rich media ad with its MRAID parts: web view, bridges, interactor and
 * presenter.
 */
public final class MraidViewFactory {

    @NonNull
    private final Logger logger;
    @NonNull
    private final AppBackgroundDetector appBackgroundDetector;
    @NonNull
    private final NullableSupplier<GeoInfo> locationSupplier;

    /**
     * @param locationSupplier the location the creative may learn, or null
     */
    public MraidViewFactory(@NonNull Logger logger, @NonNull AppBackgroundDetector appBackgroundDetector,
                            @NonNull NullableSupplier<GeoInfo> locationSupplier) {
        this.logger = Objects.requireNonNull(logger);
        this.appBackgroundDetector = Objects.requireNonNull(appBackgroundDetector);
        this.locationSupplier = Objects.requireNonNull(locationSupplier);
    }

    @NonNull
    public RichMediaAdView createAdView(@NonNull Context context, @NonNull InterstitialAdObject adObject,
                                        @NonNull RichMediaAdView.ContentListener listener, @NonNull HtmlUtils htmlUtils) {
        final AdWebView webView = new AdWebView(context, logger, htmlUtils);
        // locationSupplier.get() is called once here, so this view does not see a location that
        // changes or becomes allowed later. A null result goes to LayoutHelper as no location.
        final MraidInteractor interactor = new MraidInteractor(
                new DataProvider(context, new LayoutHelper(locationSupplier.get()), adObject.getPlacementType()), createStateMachine());
        // All four bridges wrap the same web view; only the event and properties bridges also get
        // a named bridge interface from bridge().
        final MraidPresenterImpl presenter = new MraidPresenterImpl(interactor, new WebViewBridge(webView), new CommandBridge(webView),
                new EventBridge(webView, bridge(HtmlUtils.EVENT_BRIDGE)), new PropertiesBridge(webView, bridge(HtmlUtils.PROPERTIES_BRIDGE)),
                new ViewTracker(webView), new LifecycleMonitor(context), new OrientationController(logger, new ActivityUtils()),
                appBackgroundDetector, new PermissionChecker(context));
        // The view gets both the web view and the presenter that drives it, plus the same
        // htmlUtils the web view was built with.
        return RichMediaAdView.create(logger, context, adObject, listener, htmlUtils, webView, presenter, new ScreenStateMonitor());
    }

    @NonNull
    private static MraidBridgeInterface bridge(@NonNull String name) {
        // Below API 17 (Jelly Bean MR1) a no-op bridge interface is used; from API 17 on, the
        // named implementation.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? new MraidBridgeInterfaceImpl(name) : new NoOpMraidBridgeInterface();
    }

    /**
     * The MRAID states: loading until the page has loaded, then default, expanded or resized, and
     * hidden once closed. Property changes reach the page only in default, expanded and resized.
     */
    @NonNull
    private static StateMachine<ScreenMetrics.Event, ScreenMetrics.ScreenMetricsUpdate> createStateMachine() {
        final StateMachine.Builder<ScreenMetrics.Event, ScreenMetrics.ScreenMetricsUpdate> builder = new StateMachine.Builder<>();
        // Example: LOAD_COMPLETE takes LOADING to DEFAULT. RESIZE then gives RESIZED, and a second
        // RESIZE stays in RESIZED. EXPAND from there gives EXPANDED, and CLOSE returns to DEFAULT.
        // CLOSE from DEFAULT gives HIDDEN, which no transition leaves. ERROR from RESIZED goes
        // back to DEFAULT. LOADING is left only by LOAD_COMPLETE.
        builder.setInitialState(ScreenMetrics.ScreenMetricsUpdate.LOADING)
                .addTransition(ScreenMetrics.Event.LOAD_COMPLETE, ScreenMetrics.ScreenMetricsUpdate.LOADING, ScreenMetrics.ScreenMetricsUpdate.DEFAULT)
                .addTransition(ScreenMetrics.Event.EXPAND, ScreenMetrics.ScreenMetricsUpdate.DEFAULT, ScreenMetrics.ScreenMetricsUpdate.EXPANDED)
                .addTransition(ScreenMetrics.Event.EXPAND, ScreenMetrics.ScreenMetricsUpdate.RESIZED, ScreenMetrics.ScreenMetricsUpdate.EXPANDED)
                .addTransition(ScreenMetrics.Event.RESIZE, ScreenMetrics.ScreenMetricsUpdate.DEFAULT, ScreenMetrics.ScreenMetricsUpdate.RESIZED)
                .addTransition(ScreenMetrics.Event.RESIZE, ScreenMetrics.ScreenMetricsUpdate.RESIZED, ScreenMetrics.ScreenMetricsUpdate.RESIZED)
                .addTransition(ScreenMetrics.Event.ERROR, ScreenMetrics.ScreenMetricsUpdate.RESIZED, ScreenMetrics.ScreenMetricsUpdate.DEFAULT)
                .addTransition(ScreenMetrics.Event.CLOSE, ScreenMetrics.ScreenMetricsUpdate.EXPANDED, ScreenMetrics.ScreenMetricsUpdate.DEFAULT)
                .addTransition(ScreenMetrics.Event.CLOSE, ScreenMetrics.ScreenMetricsUpdate.RESIZED, ScreenMetrics.ScreenMetricsUpdate.DEFAULT)
                .addTransition(ScreenMetrics.Event.CLOSE, ScreenMetrics.ScreenMetricsUpdate.DEFAULT, ScreenMetrics.ScreenMetricsUpdate.HIDDEN);
        // EnumSet.range takes every event declared from EXPOSURE_CHANGE through
        // PLACEMENT_TYPE_CHANGE, so an event later placed between them in the enum becomes a
        // self-loop too. Each of these events leaves DEFAULT, EXPANDED and RESIZED where they are
        // and adds no transition from LOADING or HIDDEN.
        for (ScreenMetrics.Event event : EnumSet.range(ScreenMetrics.Event.EXPOSURE_CHANGE, ScreenMetrics.Event.PLACEMENT_TYPE_CHANGE)) {
            for (ScreenMetrics.ScreenMetricsUpdate state : EnumSet.of(ScreenMetrics.ScreenMetricsUpdate.DEFAULT,
                    ScreenMetrics.ScreenMetricsUpdate.EXPANDED, ScreenMetrics.ScreenMetricsUpdate.RESIZED)) {
                builder.addTransition(event, state, state);
            }
        }
        // A new machine is built on each call, so each view starts in LOADING.
        return builder.build();
    }
}
