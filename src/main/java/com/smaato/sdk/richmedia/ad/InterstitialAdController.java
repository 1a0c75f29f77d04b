/*
 * Drives a rich media banner presenter from the interactor's state machine. The constructor
 * registers a state listener and a TTL listener, then fires INITIALISE. getAdContentView builds a
 * view: attaching it raises ADDED_ON_SCREEN, and detaching it releases the tracker, interactor and
 * view. The ON_SCREEN state loads the content and starts the impression tracker, and
 * onImpressionTracked raises IMPRESSION; the IMPRESSED state and the two click states are
 * forwarded to the listener. The view's own callbacks arrive through PresenterHolder, and click
 * URLs resolve asynchronously through HolderCallback, whose results run on the UI thread.
 */
package com.smaato.sdk.richmedia.ad;

import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.smaato.sdk.core.ad.AdInteractor;
import com.smaato.sdk.core.ad.AdObject;
import com.smaato.sdk.core.ad.AdStateMachine;
import com.smaato.sdk.core.ad.BannerAdPresenter;
import com.smaato.sdk.core.appbgdetection.AppBackgroundDetector;
import com.smaato.sdk.core.deeplink.UrlResolveListener;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.ui.AdContentView;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.StateMachine;
import com.smaato.sdk.core.util.Threads;
import com.smaato.sdk.core.util.Toaster;
import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.richmedia.ad.tracker.ViewTracker;
import com.smaato.sdk.richmedia.ad.tracker.ViewTrackerFactory;
import com.smaato.sdk.richmedia.mraid.MraidViewFactory;
import com.smaato.sdk.richmedia.util.HtmlUtils;
import com.smaato.sdk.richmedia.widget.RichMediaAdView;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Presenter of a rich media banner, the banner twin of RichMediaInterstitialPresenter: it builds
 * the ad view, tracks its impression and maps the ad's states and the view's callbacks onto the
 * listener. The listener and the view are held weakly.
 */
@SuppressWarnings("unchecked")
final class InterstitialAdController implements BannerAdPresenter {

    @NonNull
    private final Logger logger;
    @NonNull
    final InterstitialAdInteractor interactor;
    @NonNull
    private final Toaster toaster;
    @NonNull
    private final ViewTrackerFactory trackerFactory;
    @NonNull
    private final AppBackgroundDetector backgroundDetector;
    @NonNull
    private final HtmlUtils htmlUtils;
    @NonNull
    private final MraidViewFactory mraidViewFactory;
    /**
     * Kept in a field so that destroy can remove the very same listener instance it added.
     */
    @NonNull
    private final StateMachine.Listener<AdStateMachine.State> stateListener;
    /**
     * Holds the tracker of the latest view. releaseResources takes it out with getAndSet(null), so
     * a release after detach and then destroy stops it only once.
     */
    @NonNull
    final AtomicReference<ViewTracker> impressionTracker = new AtomicReference<>();
    /**
     * Weak, so the presenter never keeps a view alive by itself. Every getAdContentView call
     * replaces it, and handleWidgetState clears it on release.
     */
    @NonNull
    WeakReference<RichMediaAdView> contentViewRef = new WeakReference<>(null);
    /**
     * Weak, so a listener held by nothing else may be collected; after that, every notification is
     * skipped by the onNotNull calls.
     */
    @NonNull
    WeakReference<BannerAdPresenter.Listener> presenterRef = new WeakReference<>(null);

    InterstitialAdController(@NonNull Logger logger, @NonNull InterstitialAdInteractor interactor, @NonNull Toaster toaster,
                             @NonNull ViewTrackerFactory trackerFactory, @NonNull AppBackgroundDetector backgroundDetector,
                             @NonNull HtmlUtils htmlUtils, @NonNull MraidViewFactory mraidViewFactory) {
        this.logger = Objects.requireNonNull(logger);
        this.interactor = Objects.requireNonNull(interactor);
        this.toaster = Objects.requireNonNull(toaster);
        this.trackerFactory = Objects.requireNonNull(trackerFactory);
        this.backgroundDetector = Objects.requireNonNull(backgroundDetector);
        this.htmlUtils = Objects.requireNonNull(htmlUtils);
        this.mraidViewFactory = Objects.requireNonNull(mraidViewFactory);
        // Only ON_SCREEN, IMPRESSED and the two click states produce work; any other state is
        // ignored here.
        this.stateListener = (oldState, newState, metadata) -> {
            switch (newState) {
                case ON_SCREEN:
                    // Acts only if the current view is still referenced.
                    Objects.onNotNull(contentViewRef.get(), WidgetEventConsumer.create(this));
                    break;
                case IMPRESSED:
                    Objects.onNotNull(presenterRef.get(), BannerListenerConsumer.create(this));
                    break;
                case CLICKED_BEFORE_IMPRESSION:
                case CLICKED:
                    Objects.onNotNull(presenterRef.get(), BannerListenerDispatchConsumer.create(this));
                    break;
                default:
                    break;
            }
        };
        // The listeners are added before INITIALISE is fired, so the state change it causes is
        // already observed.
        interactor.addStateListener(stateListener);
        interactor.addTtlListener(TtlExpiryListener.create(this));
        interactor.onEvent(AdStateMachine.Event.INITIALISE);
    }

    static void notifyBannerListener(@NonNull InterstitialAdController controller, @NonNull BannerAdPresenter.Listener listener) {
        listener.onAdImpressed(controller);
    }

    static void dispatchBannerListener(@NonNull InterstitialAdController controller, @NonNull BannerAdPresenter.Listener listener) {
        listener.onAdClicked(controller);
    }

    static void handleTrackerEvent(@NonNull InterstitialAdController controller, @NonNull ViewTracker tracker) {
        tracker.startTracking();
    }

    /**
     * On screen: the content loads and impression tracking starts.
     */
    static void handleWidgetEvent(@NonNull InterstitialAdController controller, @NonNull RichMediaAdView view) {
        // Content loads only once the view is on screen; impression tracking then starts if a
        // tracker is stored for it.
        view.loadContent();
        Objects.onNotNull(controller.impressionTracker.get(), TrackerEventConsumer.create(controller));
    }

    static void handleWidgetState(@NonNull InterstitialAdController controller, @NonNull RichMediaAdView view) {
        // The weak reference is cleared before the release, so later state callbacks no longer
        // reach the released view.
        controller.contentViewRef.clear();
        view.release();
    }

    /**
     * The impression tracker has completed.
     */
    static void onImpressionTracked(@NonNull InterstitialAdController controller) {
        controller.interactor.onEvent(AdStateMachine.Event.IMPRESSION);
    }

    void onTtlExpired() {
        Objects.onNotNull(presenterRef.get(), listener -> listener.onTTLExpired(this));
    }

    /**
     * Each call builds a new view; attaching it puts the ad on screen, detaching it releases it.
     */
    @MainThread
    @NonNull
    @Override
    public AdContentView getAdContentView(@NonNull Context context) {
        // A new PresenterHolder for each view routes that view's callbacks back to this presenter.
        final RichMediaAdView adView = mraidViewFactory.createAdView(context, interactor.getAdObject(), new PresenterHolder(this), htmlUtils);
        adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                interactor.onEvent(AdStateMachine.Event.ADDED_ON_SCREEN);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // The listener removes itself, so attaching the same view again does not raise
                // ADDED_ON_SCREEN a second time.
                adView.removeOnAttachStateChangeListener(this);
                releaseResources();
            }
        });
        // Each new view gets its own tracker, which replaces the one stored for an earlier view.
        impressionTracker.set(trackerFactory.create(adView, RichMediaModule.create(this)));
        contentViewRef = new WeakReference<>(adView);
        return adView;
    }

    @NonNull
    @Override
    public AdInteractor<? extends AdObject> getAdInteractor() {
        return interactor;
    }

    @NonNull
    @Override
    public String getPublisherId() {
        return interactor.getPublisherId();
    }

    @NonNull
    @Override
    public String getAdSpaceId() {
        return interactor.getAdSpaceId();
    }

    @NonNull
    @Override
    public String getSessionId() {
        return interactor.getSessionId();
    }

    @Nullable
    @Override
    public String getCreativeId() {
        // Reads the creative id from the raw ad response; it may be null.
        return interactor.getAdObject().getSomaApiContext().getApiAdResponse().getCreativeId();
    }

    @Override
    public boolean isValid() {
        return interactor.isValid();
    }

    @Override
    public void setListener(@Nullable BannerAdPresenter.Listener listener) {
        // Passing null leaves an empty reference, which turns every later notification into a
        // no-op.
        presenterRef = new WeakReference<>(listener);
    }

    @MainThread
    @Override
    public void destroy() {
        // Must run on the main thread. The state listener is removed before DESTROY is fired, so
        // destroying the ad triggers no view or listener work from this presenter.
        Threads.ensureMainThread();
        interactor.removeStateListener(stateListener);
        interactor.onEvent(AdStateMachine.Event.DESTROY);
        releaseResources();
    }

    private void releaseResources() {
        interactor.release();
        Objects.onNotNull(impressionTracker.getAndSet(null), ViewTracker::stopTracking);
        // Clears the reference and releases the view, but only if it is still alive.
        Objects.onNotNull(contentViewRef.get(), WidgetStateConsumer.create(this));
    }

    /**
     * The view's callbacks; clicks, expand, resize and navigation are dropped while the app is in
     * the background.
     */
    static final class PresenterHolder implements RichMediaAdView.ContentListener {

        @NonNull
        final InterstitialAdController owner;

        PresenterHolder(@NonNull InterstitialAdController owner) {
            this.owner = owner;
        }

        /**
         * Asks the detector anew on each event and logs every event it drops.
         */
        private boolean inBackground(@NonNull String event) {
            final boolean inBackground = owner.backgroundDetector.isAppInBackground();
            if (inBackground) {
                owner.logger.info(LogDomain.AD, "skipping %s event, because app is in background", event);
            }
            return inBackground;
        }

        @Override
        public void onExpanded() {
            if (!inBackground("expand")) {
                Objects.onNotNull(owner.presenterRef.get(), AdExpandedNotifier.create(this));
            }
        }

        @Override
        public void onResized() {
            if (!inBackground("resize")) {
                Objects.onNotNull(owner.presenterRef.get(), AdResizedNotifier.instance());
            }
        }

        @Override
        public void onClosed() {
            // Close is delivered even in the background, unlike expand, resize, clicks and
            // navigation.
            Objects.onNotNull(owner.presenterRef.get(), AdClosedNotifier.instance());
        }

        @Override
        public void onNavigate(@NonNull RichMediaAdView richMediaAdView, @NonNull String url) {
            if (!inBackground("click")) {
                // The overlay is shown while the click URL resolves asynchronously.
                richMediaAdView.setOverlayVisible(true);
                owner.interactor.resolveClickUrl(url, new HolderCallback(this));
            }
        }

        @Override
        public void onEvent(@NonNull String id, @Nullable String arg) {
            // MRAID events go straight to the interactor, with no background check.
            owner.interactor.handleMraidEvent(id, arg);
        }

        @Override
        public void onClicked() {
            if (!inBackground("click")) {
                owner.interactor.onEvent(AdStateMachine.Event.CLICK);
            }
        }

        @Override
        public void onUnload() {
            // The unload handling is posted to the UI thread.
            Threads.runOnUi(PresenterPageRunnable.create(this));
        }

        /**
         * The end of resolving a click URL: the URL opens, or the user is told and the listener
         * hears of an error; either way the overlay and an expand dialog go.
         */
        static final class HolderCallback implements UrlResolveListener {

            @NonNull
            final PresenterHolder holder;

            HolderCallback(@NonNull PresenterHolder holder) {
                this.holder = holder;
            }

            @Override
            public void onSuccess(@NonNull Consumer<Context> launcher) {
                // Both outcomes are posted to the UI thread, because they touch the view and may
                // show a toast.
                Threads.runOnUi(ConsumerTaskRunnable.create(this, launcher));
            }

            @Override
            public void onError() {
                Threads.runOnUi(InnerTaskRunnable.create(this));
            }

            static void runConsumer(@NonNull HolderCallback callback, @NonNull Consumer launcher) {
                // If the view is gone by the time this runs, the launcher is not called and the
                // URL does not open.
                Objects.onNotNull(callback.holder.owner.contentViewRef.get(), WidgetConsumerForwarder.create(launcher));
            }

            static void forwardToWidget(@NonNull Consumer launcher, @NonNull RichMediaAdView view) {
                // The launcher receives the view's context, so the URL opens from the ad's own
                // context.
                launcher.accept(view.getContext());
                view.setOverlayVisible(false);
                view.dismissDialog();
            }

            static void runPending(@NonNull HolderCallback callback) {
                final InterstitialAdController owner = callback.holder.owner;
                owner.toaster.showToast("The url seems to be invalid", Toast.LENGTH_SHORT);
                Objects.onNotNull(owner.contentViewRef.get(), WidgetSingletonConsumer.instance());
                Objects.onNotNull(owner.presenterRef.get(), BannerListenerForwarder.create(callback));
            }

            static void hideOverlayAndDialog(@NonNull RichMediaAdView view) {
                view.setOverlayVisible(false);
                view.dismissDialog();
            }

            static void forwardListener(@NonNull HolderCallback callback, @NonNull BannerAdPresenter.Listener listener) {
                listener.onAdError(callback.holder.owner);
            }
        }
    }
}
