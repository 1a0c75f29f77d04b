/*
 * Presents a rich media interstitial by wrapping an InterstitialAdInteractor whose state machine
 * is fed events from the ad view's attach, the two view trackers and the content callbacks. State
 * changes then come back through one state listener, which starts tracking and notifies a weakly
 * held presenter listener. Construction registers that state listener and sends INITIALISE, while
 * getAdContentView creates the view and trackers, so the ON_SCREEN handler has nothing to start
 * until that call has been made. The trackers sit in atomic references and the view in a weak
 * reference, and releaseResources, run on detach and on destroy, clears these and releases the
 * interactor.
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
import com.smaato.sdk.core.ad.InterstitialAdPresenter;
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
import com.smaato.sdk.richmedia.ad.tracker.ViewTrackerListener;
import com.smaato.sdk.richmedia.mraid.MraidViewFactory;
import com.smaato.sdk.richmedia.util.HtmlUtils;
import com.smaato.sdk.richmedia.widget.RichMediaAdView;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

final class RichMediaInterstitialPresenter implements InterstitialAdPresenter {

    @NonNull
    private final Logger logger;
    @NonNull
    final InterstitialAdInteractor interactor;
    @NonNull
    final Toaster toaster;
    /**
     * Read by the ON_SCREEN handler to start tracking and by releaseResources to stop it; set back
     * to null on release so a second release does not stop the same tracker twice.
     */
    @NonNull
    final AtomicReference<ViewTracker> impressionTracker = new AtomicReference<>();
    @NonNull
    final AtomicReference<ViewTracker> visibilityTracker = new AtomicReference<>();
    /**
     * Weak so the presenter does not keep the view alive; it refers to nothing until
     * getAdContentView runs, and every use goes through onNotNull, so callbacks after the view is
     * gone do nothing.
     */
    @NonNull
    WeakReference<RichMediaAdView> contentViewRef = new WeakReference<>(null);
    /**
     * Weak, so a listener held nowhere else can be collected, after which every notification below
     * is silently skipped.
     */
    @NonNull
    WeakReference<Listener> listenerRef = new WeakReference<>(null);
    @NonNull
    private final ViewTrackerFactory impressionTrackerFactory;
    @NonNull
    private final ViewTrackerFactory visibilityTrackerFactory;
    @NonNull
    private final AppBackgroundDetector backgroundDetector;
    @NonNull
    private final HtmlUtils htmlUtils;
    @NonNull
    private final MraidViewFactory mraidViewFactory;
    /**
     * Kept in a field so destroy can remove the very instance that the constructor registered.
     */
    @NonNull
    private StateMachine.Listener<AdStateMachine.State> stateListener;

    RichMediaInterstitialPresenter(@NonNull final Logger logger,
                                   @NonNull final InterstitialAdInteractor interactor,
                                   @NonNull final Toaster toaster,
                                   @NonNull final ViewTrackerFactory impressionTrackerFactory,
                                   @NonNull final ViewTrackerFactory visibilityTrackerFactory,
                                   @NonNull final AppBackgroundDetector backgroundDetector,
                                   @NonNull final HtmlUtils htmlUtils,
                                   @NonNull final MraidViewFactory mraidViewFactory) {

        this.logger = Objects.requireNonNull(logger);
        this.interactor = Objects.requireNonNull(interactor);
        this.toaster = Objects.requireNonNull(toaster);
        this.impressionTrackerFactory = Objects.requireNonNull(impressionTrackerFactory);
        this.visibilityTrackerFactory = Objects.requireNonNull(visibilityTrackerFactory);
        this.backgroundDetector = Objects.requireNonNull(backgroundDetector);
        this.htmlUtils = Objects.requireNonNull(htmlUtils);
        this.mraidViewFactory = Objects.requireNonNull(mraidViewFactory);

        // Maps each new state of the interactor's state machine to presenter work; CREATED and
        // COMPLETE need nothing here.
        this.stateListener = (oldState, newState, metadata) -> {
            switch (newState) {
                case CREATED:
                    break;
                case ON_SCREEN:
                    // The content is loaded and impression tracking started only while the view
                    // still exists, whereas the visibility tracker is started whenever one has
                    // been stored.
                    Objects.onNotNull(contentViewRef.get(), view -> {
                                view.loadContent();
                                Objects.onNotNull(impressionTracker.get(), tracker -> tracker.startTracking());

                            }
                    );
                    Objects.onNotNull(visibilityTracker.get(), ViewTracker::startTracking);
                    break;
                case IMPRESSED:
                    // IMPRESSED follows the IMPRESSION event that the impression tracker sends on
                    // completion, and it is reported to the listener as a view.
                    Objects.onNotNull(listenerRef.get(), listener -> listener.onAdViewed(this));
                    break;
                // A click before or after the impression is reported the same way.
                case CLICKED_BEFORE_IMPRESSION:
                case CLICKED:
                    Objects.onNotNull(listenerRef.get(), listener -> listener.onAdClicked(this));
                    break;
                case COMPLETE:
                    break;
                default:
                    logger.error(LogDomain.AD, "Unexpected type of new state: %s", newState);
                    break;
            }
        };

        // Registered before INITIALISE is sent, so any transition that event causes already
        // reaches the state listener.
        interactor.addStateListener(stateListener);
        interactor.onEvent(AdStateMachine.Event.INITIALISE);
    }

    @MainThread
    @NonNull
    @Override
    public AdContentView getAdContentView(@NonNull Context context) {
        // Each call builds a new view and new trackers and overwrites the stored references, so
        // only the latest view is later loaded, tracked and released.
        final ViewInteractionListener viewInteractionListener = new ViewInteractionListener();
        final InterstitialAdObject adObject = interactor.getAdObject();

        final RichMediaAdView adView = mraidViewFactory.createAdView(context, adObject, viewInteractionListener, htmlUtils);

        // Detaching removes this listener and releases everything, so the view reports
        // ADDED_ON_SCREEN on its first attach and is not reused after it leaves the window.
        adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                interactor.onEvent(AdStateMachine.Event.ADDED_ON_SCREEN);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                adView.removeOnAttachStateChangeListener(this);
                releaseResources();
            }
        });

        // The impression tracker feeds the state machine, while the visibility tracker only tells
        // the listener to show the close button; neither starts until the ON_SCREEN state.
        final ViewTracker impressionTracker = impressionTrackerFactory.create(adView, new ViewTrackerListener() {
            @Override
            public final void onTrackingCompleted() {
                interactor.onEvent(AdStateMachine.Event.IMPRESSION);
            }
        });
        final ViewTracker visibilityTracker = visibilityTrackerFactory.create(adView, new ViewTrackerListener() {
            @Override
            public final void onTrackingCompleted() {
                Objects.onNotNull(listenerRef.get(), listener -> listener.onShowCloseButton());
            }
        });

        this.impressionTracker.set(impressionTracker);
        this.visibilityTracker.set(visibilityTracker);

        // Stored last, after the trackers, so the ON_SCREEN handler finds both the view and its
        // impression tracker.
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

    /**
     * Only notifies the listener; releasing the view and trackers happens on detach or destroy,
     * not here.
     */
    @Override
    public void onCloseClicked() {
        Objects.onNotNull(listenerRef.get(), listener -> listener.onClose(this));
    }

    @Override
    public void setListener(@Nullable Listener listener) {
        // A null listener is accepted and simply makes later notifications no-ops.
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public boolean isValid() {
        return interactor.isValid();
    }

    @MainThread
    @Override
    public void destroy() {
        // The state listener is removed before release, so transitions caused during or after
        // release no longer reach the presenter.
        Threads.ensureMainThread();
        interactor.removeStateListener(stateListener);
        releaseResources();
    }

    /**
     * Can run twice, once on detach and once from destroy; the trackers and the view are read and
     * then cleared, so the second run finds nothing to stop, while interactor.release is called on
     * every run.
     */
    private void releaseResources() {
        interactor.release();
        // The reference is cleared before stopping so that a concurrent or repeated release cannot
        // take the same tracker.
        Objects.onNotNull(impressionTracker.get(), tracker -> {
            impressionTracker.set(null);
            tracker.stopTracking();
        });

        Objects.onNotNull(visibilityTracker.get(), tracker -> {
            visibilityTracker.set(null);
            tracker.stopTracking();
        });

        Objects.onNotNull(contentViewRef.get(), view -> {
            contentViewRef.clear();
            view.release();
        });
    }

    /**
     * Callbacks from the ad view. Clicks, navigation, expand and resize are ignored while the app
     * is in the background. Unload, close and MRAID events always pass through.
     */
    final class ViewInteractionListener implements RichMediaAdView.ContentListener {
        @Override
        public void onClicked() {
            // A click on the content is reported to the state machine as CLICK.
            if (backgroundDetector.isAppInBackground()) {
                logger.info(LogDomain.AD, "skipping click event, because app is in background");
            } else {
                interactor.onEvent(AdStateMachine.Event.CLICK);
            }
        }

        @Override
        public void onNavigate(@NonNull RichMediaAdView adView, @NonNull String url) {
            // Navigation counts as a click for the background check, so links opened while the app
            // is in the background are dropped and logged.
            if (backgroundDetector.isAppInBackground()) {
                logger.info(LogDomain.AD, "skipping click event, because app is in background");
            } else {
                // The overlay stays visible while the URL resolves, and both outcomes of
                // urlResolveListener hide it again.
                adView.setOverlayVisible(true);
                interactor.resolveClickUrl(url, urlResolveListener);
            }
        }

        @Override
        public void onExpanded() {
            if (backgroundDetector.isAppInBackground()) {
                logger.info(LogDomain.AD, "skipping expand event, because app is in background");
            } else {
                Objects.onNotNull(listenerRef.get(), listener -> listener.onAdExpanded(RichMediaInterstitialPresenter.this));
            }
        }

        @Override
        public void onUnload() {
            // Posted to the UI thread, so the listener always gets onAdUnload on the main thread
            // whatever thread the view used.
            Threads.runOnUi(() ->
                                    Objects.onNotNull(listenerRef.get(), listener -> listener.onAdUnload(RichMediaInterstitialPresenter.this))
            );
        }

        @Override
        public void onResized() {
            if (backgroundDetector.isAppInBackground()) {
                logger.info(LogDomain.AD, "skipping resize event, because app is in background");
            } else {
                Objects.onNotNull(listenerRef.get(), listener -> listener.onAdResized());
            }
        }

        @Override
        public void onClosed() {
            // Unlike clicks, navigation, expand and resize, close is not checked against the
            // background state.
            Objects.onNotNull(listenerRef.get(), listener -> listener.onAdClosed());
        }

        @Override
        public void onEvent(@NonNull String action, @Nullable String data) {
            // MRAID actions and their data are handed to the interactor unchanged.
            interactor.handleMraidEvent(action, data);
        }

        /**
         * A single resolver callback is shared by every navigation, and it acts on whatever view
         * contentViewRef holds when the result comes back.
         */
        private UrlResolveListener urlResolveListener = new UrlResolveListener() {

            @Override
            public void onSuccess(@NonNull final Consumer<Context> launcher) {
                // The launcher runs only if the view is still alive, because it needs the view's
                // context; if the view was released meanwhile, the launch is skipped.
                Threads.runOnUi(() ->
                                        Objects.onNotNull(contentViewRef.get(), view -> {
                                            launcher.accept(view.getContext());
                                            view.setOverlayVisible(false);
                                            view.dismissDialog();
                                        })
                );

            }

            @Override
            public void onError() {
                // A failed resolve shows a toast, hides the overlay and dialog, and reports an
                // error to the listener, all on the UI thread.
                Threads.runOnUi(() -> {
                    toaster.showToast("The url seems to be invalid", Toast.LENGTH_SHORT);
                    Objects.onNotNull(contentViewRef.get(), view -> {
                                view.setOverlayVisible(false);
                                view.dismissDialog();
                            }
                    );
                    Objects.onNotNull(listenerRef.get(), listener -> listener.onAdError(RichMediaInterstitialPresenter.this));
                });
            }
        };
    }
}
