/*
 * Mediates between a rich media ad view, an interactor that holds MRAID state, and bridges that
 * talk to the ad's web page. Page events arriving on the event bridge go either to interactor
 * handlers or to consumers the host registers through the request methods. Interactor callbacks
 * come back through this class as its Listener and are pushed into the properties and command
 * bridges, or handed to those consumers. Attaching a view starts view tracking and registers
 * lifecycle and orientation listeners. Backgrounding unregisters those listeners and foregrounding
 * registers them again; detachView stops tracking and unregisters, and release removes the
 * background listener added at construction.
 */
package com.smaato.sdk.richmedia.mraid.presenter;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.smaato.sdk.core.appbgdetection.AppBackgroundDetector;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.PermissionChecker;
import com.smaato.sdk.core.util.Size;
import com.smaato.sdk.core.util.UIUtils;
import com.smaato.sdk.core.util.ViewUtils;
import com.smaato.sdk.core.util.Whatever;
import com.smaato.sdk.core.util.fi.BiConsumer;
import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.core.util.notifier.ChangeNotifier;
import com.smaato.sdk.richmedia.ad.DimensionConverter;
import com.smaato.sdk.richmedia.framework.LifecycleMonitor;
import com.smaato.sdk.richmedia.mraid.LayoutHelper;
import com.smaato.sdk.richmedia.mraid.MraidEnvironment;
import com.smaato.sdk.richmedia.mraid.ViewTracker;
import com.smaato.sdk.richmedia.mraid.bridge.CommandBridge;
import com.smaato.sdk.richmedia.mraid.bridge.EventBridge;
import com.smaato.sdk.richmedia.mraid.bridge.PropertiesBridge;
import com.smaato.sdk.richmedia.mraid.bridge.WebViewBridge;
import com.smaato.sdk.richmedia.mraid.dataprovider.DisplayInfo;
import com.smaato.sdk.richmedia.mraid.dataprovider.OrientationProperties;
import com.smaato.sdk.richmedia.mraid.dataprovider.ScreenMetrics;
import com.smaato.sdk.richmedia.mraid.dataprovider.ViewDataEntry;
import com.smaato.sdk.richmedia.mraid.dataprovider.ViewabilityInfo;
import com.smaato.sdk.richmedia.mraid.dataprovider.ViewportCalculator;
import com.smaato.sdk.richmedia.mraid.interactor.MraidInteractor;
import com.smaato.sdk.richmedia.mraid.mvp.BasePresenter;
import com.smaato.sdk.richmedia.mraid.mvp.MvpView;
import com.smaato.sdk.richmedia.widget.AdWebView;
import com.smaato.sdk.richmedia.widget.RichMediaAdView;

import java.util.List;

public class MraidPresenterImpl extends BasePresenter<RichMediaAdView> implements MraidInteractor.Listener, MraidPresenter {

    /**
     * Receives page events and host calls, and reports every resulting change back through this
     * presenter, which is set as its listener in the constructor.
     */
    @NonNull
    final MraidInteractor interactor;
    @NonNull
    private final WebViewBridge webViewBridge;
    @NonNull
    private final CommandBridge commandBridge;
    @NonNull
    private final EventBridge eventBridge;
    /**
     * Read at event time for the viewport calculator, the current orientation properties and the
     * view data entry used by resize and expand.
     */
    @NonNull
    final PropertiesBridge propertiesBridge;
    @NonNull
    private final ViewTracker viewTracker;
    @NonNull
    private final LifecycleMonitor lifecycleMonitor;
    @NonNull
    private final AppBackgroundDetector appBackgroundDetector;
    @NonNull
    private final PermissionChecker permissionChecker;
    /**
     * Built once in the constructor so the same instance is passed to addListener and
     * removeListener; a fresh method reference on each call would not match on removal.
     */
    @NonNull
    private final ChangeNotifier.Listener<OrientationProperties> dataProviderListener;

    /**
     * The host consumers below stay null until the matching request method sets them; events that
     * reach a null consumer are dropped by Objects.onNotNull.
     */
    @Nullable
    private Consumer<String> urlConsumer;
    @Nullable
    private BiConsumer<String, ViewDataEntry> dataConsumer;
    @Nullable
    Consumer<Whatever> unloadConsumer;
    @Nullable
    Consumer<Whatever> closeConsumer;
    @Nullable
    Consumer<RectPair> viewportConsumer;
    @Nullable
    BiConsumer<String, String> keyValueConsumer;
    /**
     * The same object is given to the interactor as its listener and used for property error
     * messages, so both paths end in this class's callbacks.
     */
    @NonNull
    private final MraidInteractor.Listener interactorListener = this;

    /**
     * Non-null exactly while the lifecycle and orientation listeners are registered, so it doubles
     * as the registration flag checked in registerListeners.
     */
    @Nullable
    private ChangeNotifier.Listener<Whatever> appStateListener;
    /**
     * Applies orientation on expand and restores it on close, both only while a view is attached.
     */
    @NonNull
    final OrientationController eventHandler;

    /**
     * Moves listener registration with the app's foreground state; it is added in the constructor
     * and removed only by release.
     */
    @NonNull
    private final AppBackgroundDetector.Listener appBackgroundListener = new AppBackgroundDetector.Listener() {
        @Override
        public final void onAppEnteredInBackground() {
            MraidPresenterImpl.this.unregisterListeners();
        }

        @Override
        public final void onAppEnteredInForeground() {
            MraidPresenterImpl.this.registerListeners();
        }
    };

    /**
     * Every dependency goes through Objects.requireNonNull before use, and all event bridge
     * routing is wired here, before any view is attached.
     */
    public MraidPresenterImpl(@NonNull MraidInteractor interactor,
                          @NonNull WebViewBridge webViewBridge,
                          @NonNull CommandBridge commandBridge,
                          @NonNull EventBridge eventBridge,
                          @NonNull PropertiesBridge propertiesBridge,
                          @NonNull ViewTracker viewTracker,
                          @NonNull LifecycleMonitor lifecycleMonitor,
                          @NonNull OrientationController eventHandler,
                          @NonNull AppBackgroundDetector appBackgroundDetector,
                          @NonNull PermissionChecker permissionChecker) {

        this.interactor = Objects.requireNonNull(interactor);
        this.webViewBridge = Objects.requireNonNull(webViewBridge);
        this.commandBridge = Objects.requireNonNull(commandBridge);
        this.eventBridge = Objects.requireNonNull(eventBridge);
        this.propertiesBridge = Objects.requireNonNull(propertiesBridge);
        this.viewTracker = Objects.requireNonNull(viewTracker);
        this.lifecycleMonitor = Objects.requireNonNull(lifecycleMonitor);
        this.eventHandler = Objects.requireNonNull(eventHandler);
        this.appBackgroundDetector = Objects.requireNonNull(appBackgroundDetector);
        this.permissionChecker = Objects.requireNonNull(permissionChecker);
        this.dataProviderListener = interactor::onOrientationPropertiesChanged;

        // The background listener is active from construction on, so a foreground transition can
        // call registerListeners even before attachView.
        appBackgroundDetector.addListener(appBackgroundListener, false);

        this.interactor.setListener(interactorListener);
        // Errors in the properties the page sets go through this presenter's onMraidError, which
        // hands them to the command bridge.
        propertiesBridge.setMessageListener(interactorListener::onMraidError);
        eventBridge.setOnOpenListener(interactor::handleOpen);
        eventBridge.setOnPlayVideoListener(interactor::handlePlayVideo);
        // The event's own value is ignored; the viewport calculator current at the time of the
        // event is passed instead, and it may be null.
        eventBridge.setOnResizeListener(value -> interactor.handleResize(propertiesBridge.getViewportCalculator()));
        eventBridge.setOnExpandListener(interactor::handleExpandUrl);
        // Unload, close and key value events go straight to the host consumers when set; close
        // always passes Whatever.INSTANCE and drops the event value.
        eventBridge.setOnUnloadListener(whatever -> Objects.onNotNull(unloadConsumer, consumer -> consumer.accept(whatever)));
        eventBridge.setOnAddEventListenerListener(interactor::handleAddEventListener);
        eventBridge.setOnCloseListener(value -> Objects.onNotNull(closeConsumer, consumer -> consumer.accept(Whatever.INSTANCE)));
        eventBridge.setOnKeyValueListener((key, value) -> Objects.onNotNull(keyValueConsumer, consumer -> consumer.accept(key, value)));
    }

    /**
     * super.attachView runs first so that withView inside the tracking callback finds the view;
     * listener registration comes last.
     */
    private void attachWidget(@NonNull RichMediaAdView richMediaAdView) {
        super.attachView(richMediaAdView);

        List<String> supportedFeatures = MraidEnvironment.getSupportedFeatures(richMediaAdView.getContext(), richMediaAdView.getWebView(), permissionChecker);
        interactor.setSupportedFeatures(supportedFeatures);

        // Each tracking callback measures on-screen rectangles in pixels and converts them to dp
        // before the interactor sees them.
        viewTracker.track(() -> withView(contentView -> {
            final Context context = contentView.getContext();
            final AdWebView adWebView = contentView.getWebView();

            // obtain layout
            final Rect contentViewRect = LayoutHelper.getRectOnScreen(contentView);
            interactor.setDefaultPosition(DimensionConverter.pxToDp(context, contentViewRect));
            final Rect adWebViewRect = LayoutHelper.getRectOnScreen(adWebView);
            interactor.setCurrentPosition(DimensionConverter.pxToDp(context, adWebViewRect));

            // obtain metrics
            LayoutHelper.Bounds bounds = LayoutHelper.getBounds(adWebView);
            // The screen rectangle is passed as LayoutHelper returns it, while the visible bounds
            // are converted to dp.
            final ScreenMetrics screenMetrics = ScreenMetrics.create(bounds.screenRect, DimensionConverter.pxToDp(context, bounds.rect));
            interactor.setScreenMetrics(screenMetrics);
            // Reported as viewable only when some of the ad is exposed.
            interactor.setViewable(screenMetrics.exposedPercentage > 0);

            final MraidEnvironment mraidEnvironment = MraidEnvironment.create(context);
            interactor.setEnvironment(mraidEnvironment);
        }));

        // A no-op when listeners are already registered, since registerListeners returns early
        // while appStateListener is set.
        registerListeners();
    }

    @Override
    public final void detachView() {
        // The base detach runs first, then tracking stops and listeners are removed, so no later
        // measurement is fed in.
        super.detachView();
        viewTracker.stopTracking();
        unregisterListeners();
    }

    @Override
    public final void release() {
        // Lifecycle and orientation listeners are undone by detachView or backgrounding, not here.
        appBackgroundDetector.deleteListener(appBackgroundListener);
    }

    @Override
    public final void onLoadComplete() {
        // The interactor handles load completion before the page receives the ready event.
        interactor.handleLoadComplete();
        webViewBridge.fireReady();
    }

    @Override
    public final void setProperty(@NonNull String property, boolean value) {
        webViewBridge.setProperty(property, value);
    }

    @Override
    public final void requestOpenUrl(@Nullable Consumer<String> urlConsumer) {
        this.urlConsumer = urlConsumer;
    }

    @Override
    public final void requestExpand(@Nullable BiConsumer<String, ViewDataEntry> dataConsumer) {
        this.dataConsumer = dataConsumer;
    }

    @Override
    public final void close() {
        interactor.handleClose();
    }

    @Override
    public final void requestClose(@Nullable Consumer<Whatever> closeConsumer) {
        this.closeConsumer = closeConsumer;
    }

    @Override
    public final void requestUnload(@Nullable Consumer<Whatever> unloadConsumer) {
        this.unloadConsumer = unloadConsumer;
    }

    @Override
    public final void onResized() {
        // The tracker is reset before the interactor is told of the resize, matching what expand
        // does.
        viewTracker.reset();
        interactor.handleResized();
    }

    @Override
    public final void onError() {
        interactor.handleError();
    }

    @Override
    public final void expand() {
        viewTracker.reset();
        interactor.handleExpand();
    }

    @Override
    public final void requestKeyValue(@Nullable BiConsumer<String, String> keyValueConsumer) {
        this.keyValueConsumer = keyValueConsumer;
    }

    @Override
    public final void requestResize(@Nullable Consumer<RectPair> viewportConsumer) {
        this.viewportConsumer = viewportConsumer;
    }

    /**
     * Starts the lifecycle monitor and installs a listener that, on each lifecycle change,
     * refreshes display info, screen size and max size in dp.
     */
    private void registerListeners() {
        if (appStateListener != null) {
            return;
        }
        lifecycleMonitor.start();
        // A new listener is built on each registration and stored in the field. A repeated
        // registration is skipped until unregisterListeners has undone the earlier one.
        appStateListener = whatever -> withView(contentView -> {
            final Context context = contentView.getContext();
            interactor.setDisplayInfo(DisplayInfo.create(context));
            final Size size = UIUtils.getDisplaySizeInDp(context);
            // The screen rectangle starts at the origin and uses the display size in dp; a 360 by
            // 640 dp display gives Rect(0, 0, 360, 640).
            final Rect screenRect = new Rect(0, 0, size.width, size.height);
            interactor.setScreenSize(screenRect);

            final View rootView = ViewUtils.getRootView(contentView);
            // Without a root view, the max size falls back to the whole screen rectangle instead
            // of the root view's on-screen rectangle.
            if (rootView == null) {
                interactor.setMaxSize(screenRect);
            } else {
                final Rect rect = LayoutHelper.getRectOnScreen(rootView);
                interactor.setMaxSize(DimensionConverter.pxToDp(context, rect));
            }
        });
        lifecycleMonitor.getChangeNotifier().addListener(appStateListener);
        propertiesBridge.getOrientationPropertiesNotifier().addListener(dataProviderListener);
    }

    /**
     * Clearing appStateListener at the end lets the next registerListeners call run in full.
     */
    private void unregisterListeners() {
        lifecycleMonitor.stop();
        lifecycleMonitor.getChangeNotifier().removeListener(appStateListener);
        propertiesBridge.getOrientationPropertiesNotifier().removeListener(dataProviderListener);
        appStateListener = null;
    }

    @Override
    public final void attachView(@NonNull RichMediaAdView richMediaAdView) {
        attachWidget(richMediaAdView);
    }

    @Override
    public void onOrientationChanged(DisplayInfo displayInfo) {
        // Orientation display info from the interactor is forwarded to the page properties.
        propertiesBridge.setDisplayInfo(displayInfo);
    }

    @Override
    public void onScreenMetricsChanged(ScreenMetrics screenMetrics) {
        commandBridge.setExposure(screenMetrics);
    }

    @Override
    public void onMraidStateChanged(ScreenMetrics.ScreenMetricsUpdate screenMetricsUpdate) {
        commandBridge.setState(screenMetricsUpdate);
    }

    @Override
    public void onExpandProperties(OrientationProperties orientationProperties) {
        // Orientation is applied only when a view is attached; with none, withView does nothing
        // here.
        withView(view -> eventHandler.applyOrientation(view.getContext(), orientationProperties));
    }

    @Override
    public void onClose() {
        // Restores the orientation that existed before expanding, using the attached view's
        // context.
        withView(view -> eventHandler.restoreOrientation(view.getContext()));
    }

    @Override
    public void onScreenSizeChanged(Rect rect) {
        // Screen size goes to both bridges, so the page properties and the command side stay in
        // step.
        propertiesBridge.setScreenSize(rect);
        commandBridge.setScreenSize(rect);
    }

    @Override
    public void onMaxSizeChanged(Rect rect) {
        propertiesBridge.setMaxSize(rect);
    }

    @Override
    public void onDefaultPositionChanged(Rect rect) {
        // Only width and height are kept and the offset is dropped; Rect(10, 20, 330, 70) becomes
        // Size(320, 50).
        final Size size = new Size(rect.width(), rect.height());
        propertiesBridge.setDefaultPosition(size);
    }

    @Override
    public void onCurrentPositionChanged(Rect rect) {
        // Same reduction as the default position: the rectangle's size is kept, its position is
        // not.
        final Size size = new Size(rect.width(), rect.height());
        propertiesBridge.setCurrentPosition(size);
    }

    @Override
    public void onOpenUrl(String url) {
        // The URL is handed to the host only if requestOpenUrl has set a consumer; otherwise it is
        // dropped.
        Objects.onNotNull(urlConsumer, consumer -> consumer.accept(url));
    }

    @Override
    public void onMraidError(String action, String message) {
        // Errors from both the interactor and the properties bridge arrive here and are passed to
        // the page as action and message.
        commandBridge.notifyMessage(action, message);
    }

    @Override
    public void onExpand(String url) {
        // Apply the orientation properties current at the moment of expanding, before the data
        // consumer receives the URL.
        final OrientationProperties orientationProperties = propertiesBridge.getOrientationPropertiesNotifier().getValue();
        withView(view -> eventHandler.applyOrientation(view.getContext(), orientationProperties));
        // The view data entry is read when the consumer runs, together with the URL passed to
        // onExpand.
        Objects.onNotNull(dataConsumer, consumer -> consumer.accept(url, propertiesBridge.getViewDataEntry()));
    }

    @Override
    public void onResize(Rect currentPosition, Rect maxSize) {
        @Nullable final ViewportCalculator calculator = propertiesBridge.getViewportCalculator();

        // Without a viewport calculator the resize cannot be computed, so it ends in an error
        // instead.
        if (calculator == null) {
            // The failure is reported through the interactor's error path rather than to the host
            // consumer.
            interactor.handleError();
        } else {
            // The calculation works in dp. Both the result and maxSize are converted to pixels for
            // the consumer, with maxSize first in the pair.
            final Rect calculatedRect = calculator.calculate(currentPosition, maxSize);
            withView(view -> {
                final Context context = view.getContext();
                final Rect calculatedRectPx = DimensionConverter.dpToPx(context, calculatedRect);
                final Rect maxSizePx = DimensionConverter.dpToPx(context, maxSize);
                // Nothing is delivered when no view is attached or no resize consumer is set.
                Objects.onNotNull(viewportConsumer, consumer -> consumer.accept(new RectPair(maxSizePx, calculatedRectPx)));
            });
        }
    }

    @Override
    public void onEnvironmentChanged(MraidEnvironment mraidEnvironment) {
        // The environment built during view tracking reaches the page through the command bridge.
        commandBridge.setEnvironment(mraidEnvironment);
    }

    @Override
    public void onLayoutHelperChanged(LayoutHelper layoutHelper) {
        propertiesBridge.setLayoutHelper(layoutHelper);
    }

    @Override
    public void onPlacementTypeChanged(ViewabilityInfo viewabilityInfo) {
        // Viewability info delivered on a placement type change is stored in the page properties.
        propertiesBridge.setViewabilityInfo(viewabilityInfo);
    }

    @Override
    public void onSupportedFeaturesChanged(List<String> supportedFeatures) {
        propertiesBridge.setSupportedFeatures(supportedFeatures);
    }

    @Override
    public void onViewableChanged(boolean viewable) {
        // The flag comes from the tracking callback, where it is true whenever the exposed
        // percentage is above zero.
        commandBridge.setViewable(viewable);
    }
}
