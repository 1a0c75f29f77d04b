/*
 * Coordinates an ad placement's state machine, its data provider and one optional listener.
 * Setters push values into the provider's change notifiers. The listener objects registered in the
 * constructor route each new value back into a notify method, and that method forwards the value
 * only if the state machine allows the matching event. Commands such as expand, resize and close
 * fire state-machine events instead. StateListener reacts to the resulting transitions and reaches
 * back into the package-private listener, dataProvider and expandUrl fields. onLoadComplete
 * replays every current value once after loading, so values set earlier still reach the listener.
 */
package com.smaato.sdk.richmedia.mraid.interactor;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.StateMachine;
import com.smaato.sdk.core.util.TextUtils;
import com.smaato.sdk.core.util.notifier.ChangeNotifier;
import com.smaato.sdk.richmedia.mraid.LayoutHelper;
import com.smaato.sdk.richmedia.mraid.MraidEnvironment;
import com.smaato.sdk.richmedia.mraid.dataprovider.DataProvider;
import com.smaato.sdk.richmedia.mraid.dataprovider.DisplayInfo;
import com.smaato.sdk.richmedia.mraid.dataprovider.OrientationProperties;
import com.smaato.sdk.richmedia.mraid.dataprovider.ScreenMetrics;
import com.smaato.sdk.richmedia.mraid.dataprovider.ViewabilityInfo;
import com.smaato.sdk.richmedia.mraid.dataprovider.ViewportCalculator;

import java.util.List;

public final class MraidInteractor {

    /**
     * Receives every value and command that passes the gates; each callback is reached through a
     * small Consumer or listener class in this package.
     */
    public interface Listener {

        void onExpand(@Nullable final String url);

        void onScreenMetricsChanged(@NonNull final ScreenMetrics exposure);

        void onOrientationChanged(@NonNull final DisplayInfo orientationInfo);

        void onEnvironmentChanged(@NonNull final MraidEnvironment mraidEnvironment);

        /**
         * Volume updates arrive through the same callback as general environment changes unless an
         * implementation overrides this.
         */
        default void onAudioVolumeChanged(@NonNull final MraidEnvironment mraidEnvironment) {
            onEnvironmentChanged(mraidEnvironment);
        }

        void onResize(@NonNull final Rect currentPosition, @NonNull final Rect maxSize);

        void onMraidError(@NonNull final String action, @NonNull final String message);

        void onDefaultPositionChanged(@NonNull final Rect defaultPosition);

        void onCurrentPositionChanged(@NonNull final Rect currentPosition);

        void onOpenUrl(@NonNull final String url);

        void onScreenSizeChanged(@NonNull final Rect screenSize);

        void onMaxSizeChanged(@NonNull final Rect maxSize);

        void onExpandProperties(@NonNull final OrientationProperties expandProperties);

        void onMraidStateChanged(@NonNull final ScreenMetrics.ScreenMetricsUpdate state);

        /**
         * PlacementStateConsumer calls this alias, so implementations only need
         * onMraidStateChanged.
         */
        default void onStateChanged(@NonNull final ScreenMetrics.ScreenMetricsUpdate state) {
            onMraidStateChanged(state);
        }

        void onLayoutHelperChanged(@NonNull final LayoutHelper layoutHelper);

        default void onLocationChanged(@NonNull final LayoutHelper layoutHelper) {
            onLayoutHelperChanged(layoutHelper);
        }

        void onViewableChanged(final boolean isViewable);

        void onPlacementTypeChanged(@NonNull final ViewabilityInfo viewabilityInfo);

        void onClose();

        void onSupportedFeaturesChanged(@NonNull List<String> features);
    }

    /**
     * May be null or replaced at any time; every delivery goes through Objects.onNotNull, so with
     * no listener set, values are dropped rather than queued.
     */
    @Nullable
    Listener listener;
    @NonNull
    final DataProvider dataProvider;
    /**
     * Holds the URL given to expand(). StateListener passes it to onExpand on entering EXPANDED
     * and then sets it back to null.
     */
    @Nullable
    String expandUrl;

    @NonNull
    private final ChangeNotifier.Listener<ScreenMetrics> exposureListener;
    @NonNull
    private final ChangeNotifier.Listener<DisplayInfo> orientationListener;
    @NonNull
    private final ChangeNotifier.Listener<MraidEnvironment> audioVolumeListener;
    @NonNull
    private final ChangeNotifier.Listener<Rect> currentPositionListener;
    @NonNull
    private final ChangeNotifier.Listener<Rect> defaultPositionListener;
    @NonNull
    private final ChangeNotifier.Listener<Rect> screenSizeListener;
    @NonNull
    private final ChangeNotifier.Listener<Rect> maxSizeListener;
    @NonNull
    private final StateMachine<ScreenMetrics.Event, ScreenMetrics.ScreenMetricsUpdate> stateMachine;
    @NonNull
    private final ChangeNotifier.Listener<ScreenMetrics.ScreenMetricsUpdate> stateChangeListener;
    @NonNull
    private final ChangeNotifier.Listener<List<String>> supportedFeaturesListener;
    @NonNull
    private final ChangeNotifier.Listener<Boolean> viewableListener;

    /**
     * Registers one listener per notifier plus a StateListener on the state machine. From then on,
     * any newValue on the provider reaches the notify methods.
     */
    public MraidInteractor(@NonNull final DataProvider dataProvider,
                           @NonNull final StateMachine<ScreenMetrics.Event, ScreenMetrics.ScreenMetricsUpdate> stateMachine) {

        // The listener objects only capture this, so creating them before the null checks is
        // harmless; keeping them in fields keeps the registered instances referenced by this
        // object.
        exposureListener = ExposureListener.create(this);
        orientationListener = ProviderDisplayInfoListener.create(this);
        audioVolumeListener = MraidEnvironmentListener.create(this);
        currentPositionListener = CurrentPositionListener.create(this);
        defaultPositionListener = DefaultPositionListener.create(this);
        screenSizeListener = ScreenSizeListener.create(this);
        maxSizeListener = MaxSizeListener.create(this);
        stateChangeListener = StateChangeListener.create(this);
        supportedFeaturesListener = SupportedFeaturesListener.create(this);
        viewableListener = ViewableListener.create(this);

        // A null provider or state machine fails here, before any listener is registered.
        this.dataProvider = Objects.requireNonNull(dataProvider);
        this.stateMachine = Objects.requireNonNull(stateMachine);

        this.stateMachine.addListener(StateListener.create(this));
        this.dataProvider.getOrientationNotifier().addListener(orientationListener);
        this.dataProvider.getExposureNotifier().addListener(exposureListener);
        this.dataProvider.getCurrentPositionNotifier().addListener(currentPositionListener);
        this.dataProvider.getDefaultPositionNotifier().addListener(defaultPositionListener);
        this.dataProvider.getScreenSizeNotifier().addListener(screenSizeListener);
        this.dataProvider.getMaxSizeNotifier().addListener(maxSizeListener);
        this.dataProvider.getAudioVolumeNotifier().addListener(audioVolumeListener);
        this.dataProvider.getStateNotifier().addListener(stateChangeListener);
        this.dataProvider.getSupportedFeaturesNotifier().addListener(supportedFeaturesListener);
        this.dataProvider.getViewableNotifier().addListener(viewableListener);
    }

    /**
     * Each notify method follows the same rule: the value is forwarded only when the state machine
     * would accept the matching event, and the event itself is never fired here.
     */
    void notifyExposureChanged(@NonNull final ScreenMetrics exposure) {
        if (stateMachine.isTransitionAllowed(ScreenMetrics.Event.EXPOSURE_CHANGE)) {
            Objects.onNotNull(listener, ProviderScreenMetricsConsumer.create(exposure));
        }
    }

    void notifyOrientationChanged(@NonNull final DisplayInfo orientationInfo) {
        if (stateMachine.isTransitionAllowed(ScreenMetrics.Event.ORIENTATION_CHANGE)) {
            Objects.onNotNull(listener, ProviderDisplayInfoConsumer.create(orientationInfo));
        }
    }

    void notifyAudioVolumeChanged(@NonNull final MraidEnvironment mraidEnvironment) {
        if (stateMachine.isTransitionAllowed(ScreenMetrics.Event.AUDIO_VOLUME_CHANGE)) {
            Objects.onNotNull(listener, MraidEnvironmentConsumer.create(mraidEnvironment));
        }
    }

    final void notifyCurrentPositionChanged(@NonNull final Rect currentPosition) {
        if (stateMachine.isTransitionAllowed(ScreenMetrics.Event.CURRENT_POSITION_CHANGE)) {
            Objects.onNotNull(listener, RectCurrentPositionConsumer.create(currentPosition));
        }
    }

    final void notifyDefaultPositionChanged(@NonNull final Rect defaultPosition) {
        if (stateMachine.isTransitionAllowed(ScreenMetrics.Event.DEFAULT_POSITION_CHANGE)) {
            Objects.onNotNull(listener, RectDefaultPositionConsumer.create(defaultPosition));
        }
    }

    final void notifyScreenSizeChanged(@NonNull final Rect screenSize) {
        if (stateMachine.isTransitionAllowed(ScreenMetrics.Event.SCREEN_SIZE_CHANGE)) {
            Objects.onNotNull(listener, RectShowConsumer.create(screenSize));
        }
    }

    final void notifyMaxSizeChanged(@NonNull final Rect maxSize) {
        if (stateMachine.isTransitionAllowed(ScreenMetrics.Event.MAX_SIZE_CHANGE)) {
            Objects.onNotNull(listener, RectMaxSizeConsumer.create(maxSize));
        }
    }

    /**
     * This gate also drops a null Boolean, because BooleanConsumer takes the value as a primitive.
     */
    void notifyViewableChanged(final Boolean isViewable) {
        if (stateMachine.isTransitionAllowed(ScreenMetrics.Event.VIEWABLE_CHANGE) && isViewable != null) {
            Objects.onNotNull(listener, BooleanConsumer.create(isViewable));
        }
    }

    void notifySupportedFeaturesChanged(@NonNull final List<String> supportedFeatures) {
        if (stateMachine.isTransitionAllowed(ScreenMetrics.Event.SUPPORTED_FEATURES_CHANGE)) {
            Objects.onNotNull(listener, ListConsumer.create(supportedFeatures));
        }
    }

    /**
     * LOAD_COMPLETE is fired first, so every gate below is checked against the state that follows
     * loading. Each current notifier value is then replayed to the listener.
     */
    public final void onLoadComplete() {
        stateMachine.onEvent(ScreenMetrics.Event.LOAD_COMPLETE);
        this.notifyOrientationChanged(this.dataProvider.getOrientationNotifier().getValue());
        this.notifyExposureChanged(this.dataProvider.getExposureNotifier().getValue());
        this.notifyDefaultPositionChanged(this.dataProvider.getDefaultPositionNotifier().getValue());
        this.notifyCurrentPositionChanged(this.dataProvider.getCurrentPositionNotifier().getValue());
        this.notifyScreenSizeChanged(this.dataProvider.getScreenSizeNotifier().getValue());
        this.notifyMaxSizeChanged(this.dataProvider.getMaxSizeNotifier().getValue());

        // Location and placement type have no notifier, so they are read directly from the
        // provider and sent only once, here.
        final LayoutHelper layoutHelper = this.dataProvider.getLocation();
        if (this.stateMachine.isTransitionAllowed(ScreenMetrics.Event.LOCATION_CHANGE)) {
            Objects.onNotNull(listener, MraidLayoutConsumer.create(layoutHelper));
        }

        final ViewabilityInfo viewabilityInfo = this.dataProvider.getPlacementType();
        if (this.stateMachine.isTransitionAllowed(ScreenMetrics.Event.PLACEMENT_TYPE_CHANGE)) {
            Objects.onNotNull(listener, ProviderViewabilityConsumer.create(viewabilityInfo));
        }
        this.notifySupportedFeaturesChanged(this.dataProvider.getSupportedFeaturesNotifier().getValue());
        this.notifyAudioVolumeChanged(this.dataProvider.getAudioVolumeNotifier().getValue());
        this.notifyViewableChanged(this.dataProvider.getViewableNotifier().getValue());
    }

    public final void setListener(@Nullable final Listener listener) {
        this.listener = listener;
    }

    /**
     * Matching ignores case, and a null or unknown name matches neither branch. A match re-sends
     * the current stored value, subject to the usual gate, even if nothing changed.
     */
    public final void handleChangeMessage(@Nullable final String message) {
        if ("audioVolumeChange".equalsIgnoreCase(message)) {
            notifyAudioVolumeChanged(dataProvider.getAudioVolumeNotifier().getValue());
        }
        if ("exposureChange".equalsIgnoreCase(message)) {
            notifyExposureChanged(dataProvider.getExposureNotifier().getValue());
        }
    }

    /**
     * A null or empty URL becomes a dedicated empty-URL callback instead of reaching onOpenUrl.
     */
    public final void openUrl(@Nullable final String url) {
        if (TextUtils.isEmpty(url)) {
            Objects.onNotNull(listener, OpenEmptyUrlConsumer.create());
        } else {
            Objects.onNotNull(listener, StringConsumer.create(url));
        }
    }

    /**
     * Follows the same empty-URL split as openUrl, but with the play-video consumers.
     */
    public final void playVideo(@Nullable final String url) {
        if (TextUtils.isEmpty(url)) {
            Objects.onNotNull(listener, PlayVideoEmptyUrlConsumer.create());
        } else {
            Objects.onNotNull(listener, TextConsumer.create(url));
        }
    }

    /**
     * Three outcomes: with null properties, or while EXPANDED, the listener gets an error consumer
     * and the state machine is untouched. Otherwise the RESIZE event is fired, and StateListener
     * reports onResize once the state becomes RESIZED.
     */
    public final void resize(@Nullable final ViewportCalculator resizeProperties) {
        if (resizeProperties == null) {
            Objects.onNotNull(listener, ResizePropertiesConsumer.create());
        } else if (stateMachine.getCurrentState() == ScreenMetrics.ScreenMetricsUpdate.EXPANDED) {
            Objects.onNotNull(listener, ResizeViolationConsumer.create());
        } else {
            stateMachine.onEvent(ScreenMetrics.Event.RESIZE);
        }
    }

    /**
     * Setters only store into the notifier; the listener hears of the value through the registered
     * listener and the gate in the matching notify method.
     */
    public final void setExposure(@NonNull final ScreenMetrics exposure) {
        dataProvider.getExposureNotifier().newValue(exposure);
    }

    public final void setOrientation(@NonNull final DisplayInfo orientationInfo) {
        dataProvider.getOrientationNotifier().newValue(orientationInfo);
    }

    public final void setScreenSize(@NonNull final Rect screenSize) {
        dataProvider.getScreenSizeNotifier().newValue(screenSize);
    }

    public final void setMaxSize(@NonNull final Rect maxSize) {
        dataProvider.getMaxSizeNotifier().newValue(maxSize);
    }

    /**
     * Orientation properties are forwarded only while EXPANDED or for an interstitial placement;
     * in any other case they are silently ignored.
     */
    public final void applyOrientationProperties(@NonNull final OrientationProperties orientationProperties) {
        final boolean isExpanded = stateMachine.getCurrentState() == ScreenMetrics.ScreenMetricsUpdate.EXPANDED;
        final boolean isInterstitial = this.dataProvider.getPlacementType() == ViewabilityInfo.INTERSTITIAL;
        if (isExpanded || isInterstitial) {
            Objects.onNotNull(listener, ExpandPropertiesConsumer.create(orientationProperties));
        }
    }

    public final void setAudioVolume(@NonNull final MraidEnvironment mraidEnvironment) {
        dataProvider.getAudioVolumeNotifier().newValue(mraidEnvironment);
    }

    /**
     * Interstitial placements ignore expand entirely. The URL is stored before the event, so
     * StateListener can read it when the state becomes EXPANDED.
     */
    public final void expand(@Nullable final String url) {
        if (this.dataProvider.getPlacementType() != ViewabilityInfo.INTERSTITIAL) {
            expandUrl = url;
            stateMachine.onEvent(ScreenMetrics.Event.EXPAND);
        }
    }

    /**
     * Positions are converted with toRelativeRect before storing, so the screen-size and max-size
     * notifiers must already hold values.
     */
    public final void setDefaultPosition(@NonNull Rect defaultPosition) {
        dataProvider.getDefaultPositionNotifier().newValue(toRelativeRect(defaultPosition));
    }

    public final void setCurrentPosition(@NonNull Rect currentPosition) {
        dataProvider.getCurrentPositionNotifier().newValue(toRelativeRect(currentPosition));
    }

    public final void setViewable(final boolean isViewable) {
        dataProvider.getViewableNotifier().newValue(isViewable);
    }

    /**
     * Shifts the rect by the offset between the origins of the screen size and the max size.
     */
    @NonNull
    private Rect toRelativeRect(@NonNull Rect rect) {
        Rect maxSize = dataProvider.getMaxSizeNotifier().getValue();
        Rect screenSize = dataProvider.getScreenSizeNotifier().getValue();
        // Math.abs makes the offset positive whichever origin is larger. Example: a screen at
        // (0,0,1080,1920), a max size at (0,75,1080,1920) and a rect (10,200,310,450) give an
        // offsetY of 75 and a result of (10,125,310,375).
        int offsetX = Math.abs(screenSize.left - maxSize.left);
        int offsetY = Math.abs(screenSize.top - maxSize.top);
        int realX = rect.left - offsetX;
        int realY = rect.top - offsetY;
        int realW = rect.right - offsetX;
        int realH = rect.bottom - offsetY;
        return new Rect(realX, realY, realW, realH);
    }

    public final void setSupportedFeatures(@NonNull List<String> supportedFeatures) {
        dataProvider.getSupportedFeaturesNotifier().newValue(supportedFeatures);
    }

    /**
     * StateListener does not publish RESIZED to the state notifier; this call does so, but only if
     * the machine is already RESIZED, and it is a no-op otherwise.
     */
    public final void setResizedState() {
        if (stateMachine.getCurrentState() == ScreenMetrics.ScreenMetricsUpdate.RESIZED) {
            dataProvider.getStateNotifier().newValue(ScreenMetrics.ScreenMetricsUpdate.RESIZED);
        }
    }

    /**
     * EXPANDED is published the same way: only when the machine is already in that state.
     */
    public final void setExpandedState() {
        if (stateMachine.getCurrentState() == ScreenMetrics.ScreenMetricsUpdate.EXPANDED) {
            dataProvider.getStateNotifier().newValue(ScreenMetrics.ScreenMetricsUpdate.EXPANDED);
        }
    }

    public final void onError() {
        stateMachine.onEvent(ScreenMetrics.Event.ERROR);
    }

    /**
     * The state is read before CLOSE is fired, so onClose depends on the state before closing.
     * CLOSE is fired whether or not the listener was told.
     */
    public final void close() {
        final boolean isExpanded = stateMachine.getCurrentState() == ScreenMetrics.ScreenMetricsUpdate.EXPANDED;
        final boolean isInterstitial = this.dataProvider.getPlacementType() == ViewabilityInfo.INTERSTITIAL;
        if (isExpanded || isInterstitial) {
            Objects.onNotNull(listener, CloseNotifier.getInstance());
        }
        stateMachine.onEvent(ScreenMetrics.Event.CLOSE);
    }

    // Names used by the presenter (MraidPresenterImpl) and the listeners of this package.
    static void handleEnvironmentChange(@NonNull MraidInteractor interactor, @NonNull MraidEnvironment value) {
        interactor.notifyAudioVolumeChanged(value);
    }

    static void handleDisplayInfoChange(@NonNull MraidInteractor interactor, @NonNull DisplayInfo value) {
        interactor.notifyOrientationChanged(value);
    }

    /**
     * The methods from here on delegate one-to-one to the methods above and add no checks of their
     * own.
     */
    public final void onOrientationPropertiesChanged(@NonNull OrientationProperties properties) {
        applyOrientationProperties(properties);
    }

    public final void handleOpen(@Nullable String url) {
        openUrl(url);
    }

    public final void handlePlayVideo(@Nullable String url) {
        playVideo(url);
    }

    public final void handleResize(@Nullable ViewportCalculator calculator) {
        resize(calculator);
    }

    public final void handleExpandUrl(@Nullable String url) {
        expand(url);
    }

    /**
     * An event name registered by the ad re-sends the current audio-volume or exposure value when
     * it matches one of the two names handleChangeMessage knows.
     */
    public final void handleAddEventListener(@Nullable String eventName) {
        handleChangeMessage(eventName);
    }

    public final void setScreenMetrics(@NonNull ScreenMetrics screenMetrics) {
        setExposure(screenMetrics);
    }

    public final void setEnvironment(@NonNull MraidEnvironment environment) {
        setAudioVolume(environment);
    }

    public final void setDisplayInfo(@NonNull DisplayInfo displayInfo) {
        setOrientation(displayInfo);
    }

    public final void handleLoadComplete() {
        onLoadComplete();
    }

    public final void handleClose() {
        close();
    }

    public final void handleResized() {
        setResizedState();
    }

    public final void handleError() {
        onError();
    }

    public final void handleExpand() {
        setExpandedState();
    }
}
