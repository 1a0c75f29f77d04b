/*
 * Runs the ad loads and auto reload of one banner view on its UI handler. loadAd stores the ad
 * space and size and hands the view to a BannerViewRunnable on that handler. processBannerView
 * injects the SDK services, builds the AdRequest and passes it to the AdRepository with a new
 * AdRepositoryListener. BannerView.onAdLoaded and visibility changes, through applyVisibility,
 * both end in scheduleUpdate, which keeps at most one updateRunnable pending. destroy cancels the
 * reload and clears the view reference.
 */
package com.smaato.sdk.banner.widget;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.smaato.sdk.banner.ad.AutoReloadInterval;
import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.core.AndroidsInjector;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.ad.AdDimension;
import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.ad.AdLoader;
import com.smaato.sdk.core.ad.AdRequest;
import com.smaato.sdk.core.ad.AdSettings;
import com.smaato.sdk.core.ad.BannerAdPresenter;
import com.smaato.sdk.core.ad.UserInfoProvider;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.repository.AdRepository;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.Threads;
import com.smaato.sdk.core.util.diinjection.Inject;
import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.core.util.notifier.ChangeNotifier;
import com.smaato.sdk.core.util.notifier.StandardChangeNotifier;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Loads the ads of one {@link BannerView} through the SDK's {@link AdRepository}, keeps the shown
 * presenter, forwards its events to the view's listener and loads the next ad after the auto
 * reload interval while the view is shown. Runs on the main thread.
 */
final class BannerController {

    /**
     * The format a banner asks the ad server for: the banner modules build rich media banners.
     */
    private static final AdFormat AD_FORMAT = AdFormat.RICH_MEDIA;

    /**
     * Null until AndroidsInjector fills it in processBannerView, which only happens once
     * SmaatoSdk.init has installed the DI container.
     */
    @Inject
    AdRepository adRepository;
    @Inject
    UserInfoProvider userInfoProvider;
    @Inject
    Logger logger;
    /**
     * Weak, since the view holds this controller and lambdas posted to the handler hold it too;
     * once destroy clears it, update, onView and scheduleUpdate find no view and do nothing.
     */
    @NonNull
    final WeakReference<BannerView> bannerViewReference;
    /**
     * Starts empty; being weak, destroy and BannerViewPreparer reach the presenter only while
     * something else still holds it.
     */
    @NonNull
    WeakReference<BannerAdPresenter> presenterReference = new WeakReference<>(null);
    @Nullable
    PresenterListener presenterListener;
    /**
     * The creative id of the shown ad.
     */
    @Nullable
    String creativeId;
    /**
     * Whether the view is shown: attached, it and its parents visible.
     */
    @NonNull
    final ChangeNotifier<Boolean> visibilityNotifier = new StandardChangeNotifier<>(false);
    /**
     * Kept so destroy can remove the same instance it registered.
     */
    @NonNull
    private final ChangeNotifier.Listener visibilityListener = VisibilityChangeListener.create(this);
    @NonNull
    private final Handler handler = Threads.newUiHandler();
    /**
     * One shared instance, so removeCallbacks(updateRunnable) finds the pending reload.
     */
    @NonNull
    private final Runnable updateRunnable = ControllerUpdateRunnable.create(this);
    @NonNull
    private AutoReloadInterval autoReloadInterval = AutoReloadInterval.DEFAULT;
    /**
     * Null until loadAd; while it is null, scheduleUpdate posts no reload.
     */
    @Nullable
    private String adSpaceId;
    @Nullable
    private BannerAdSize bannerAdSize;
    /**
     * Copy of the notifier's value, set on the handler in applyVisibility; it is false, like the
     * notifier, until the view reports being shown.
     */
    private boolean visible;

    @SuppressWarnings("unchecked")
    BannerController(@NonNull BannerView bannerView) {
        bannerViewReference = new WeakReference<>(bannerView);
        visibilityNotifier.addListener(visibilityListener);
    }

    void loadAd(@NonNull BannerView bannerView, @Nullable String adSpaceId, @Nullable BannerAdSize bannerAdSize) {
        this.adSpaceId = adSpaceId;
        this.bannerAdSize = bannerAdSize;
        Threads.ensureInvokedOnHandlerThread(handler, BannerViewRunnable.create(this, bannerView));
    }

    void setAutoReloadInterval(@NonNull AutoReloadInterval autoReloadInterval) {
        // A null interval throws here before anything is rescheduled; the reschedule restarts the
        // countdown with the new interval, or cancels it for DISABLED.
        this.autoReloadInterval = Objects.requireNonNull(autoReloadInterval);
        Threads.ensureInvokedOnHandlerThread(handler, this::scheduleUpdate);
    }

    /**
     * The auto reload: loads the next ad into the view.
     */
    void update() {
        Objects.onNotNull(bannerViewReference.get(), BannerViewRefresher.getInstance());
    }

    /**
     * Stops reloading, destroys the shown presenter and clears the view; later results are dropped.
     */
    @SuppressWarnings("unchecked")
    void destroy() {
        // The pending reload is cancelled first and the visibility listener removed, so a later
        // show cannot schedule one again; the reference is cleared last, after the view was
        // emptied.
        handler.removeCallbacks(updateRunnable);
        visibilityNotifier.removeListener(visibilityListener);
        Objects.onNotNull(presenterReference.get(), PresenterDestroyer.getInstance());
        Objects.onNotNull(bannerViewReference.get(), BannerViewClearer.getInstance());
        bannerViewReference.clear();
    }

    /**
     * Posts the next auto reload, one interval from now, when a banner is loaded into a visible
     * view with auto reload on; else cancels it.
     */
    void scheduleUpdate() {
        // Removing first restarts the countdown from now on every call and never leaves two
        // reloads pending.
        handler.removeCallbacks(updateRunnable);
        if (visible && adSpaceId != null && autoReloadInterval != AutoReloadInterval.DISABLED
                && bannerViewReference.get() != null) {
            // E.g. DEFAULT: 60 * 1000L = 60000 ms in long arithmetic; DISABLED never reaches here,
            // so no zero delay is posted.
            handler.postDelayed(updateRunnable, autoReloadInterval.getSeconds() * 1000L);
        }
    }

    private void onView(@NonNull Consumer<BannerView> action) {
        // The view is looked up when the action runs on the handler, so actions after destroy are
        // dropped.
        Threads.ensureInvokedOnHandlerThread(handler, () -> Objects.onNotNull(bannerViewReference.get(), action));
    }

    static void onAdLoadFailed(BannerController controller, AdLoader.Error errorType) {
        controller.logger.debug(LogDomain.WIDGET, "Banner ad failed to load: %s", errorType);
        // A failed load still schedules the next one, so the auto reload keeps going while the
        // view is shown.
        controller.scheduleUpdate();
    }

    static void clearBannerView(BannerView bannerView) {
        bannerView.removeAllViews();
    }

    static void refreshBannerView(BannerView bannerView) {
        processBannerView(bannerView.controller, bannerView);
    }

    /**
     * Requests an ad of the controller's ad space and size for the view; the result comes to an
     * {@link AdRepositoryListener}.
     */
    static void processBannerView(BannerController controller, BannerView bannerView) {
        // A new load is starting, so the pending reload is cancelled; the next one is set when
        // onAdLoaded or onAdLoadFailed calls scheduleUpdate.
        controller.handler.removeCallbacks(controller.updateRunnable);
        // Injected on each load, so a controller made before SmaatoSdk.init gets its services once
        // init has run.
        AndroidsInjector.inject(controller);
        if (controller.adRepository == null) {
            Log.e(LogDomain.WIDGET.name(), "SmaatoSdk is not initialized. SmaatoSdk.init() should be called before ad request");
            bannerView.onAdFailedToLoad(BannerError.INVALID_REQUEST);
            return;
        }
        final String publisherId = SmaatoSdk.getPublisherId();
        final AdRequest adRequest;
        // Any RuntimeException while building, such as the NullPointerException for a missing
        // size, ends as INVALID_REQUEST without reaching the repository.
        try {
            final AdDimension adDimension = Objects.requireNonNull(controller.bannerAdSize,
                    "Missing required parameter: bannerAdSize").adDimension;
            // The view's mediation parameters are copied into a new map, so later setMediation
            // calls do not change this request.
            adRequest = new AdRequest.Builder()
                    .setAdSettings(new AdSettings.Builder()
                            .setPublisherId(publisherId)
                            .setAdSpaceId(controller.adSpaceId)
                            .setAdFormat(AD_FORMAT)
                            .setWidth(adDimension.getWidth())
                            .setHeight(adDimension.getHeight())
                            .setMediationParameters(new HashMap<>(bannerView.mediationParameters))
                            .build())
                    .setUserInfo(controller.userInfoProvider.buildUserInfo())
                    .build();
        } catch (RuntimeException e) {
            controller.logger.error(LogDomain.WIDGET, "Banner ad request is invalid: %s", e.getMessage());
            bannerView.onAdFailedToLoad(BannerError.INVALID_REQUEST);
            return;
        }
        // The strategy's key is built from the same publisher id, ad space id and size as the
        // request; each load gets its own AdRepositoryListener.
        controller.adRepository.loadAd(new BannerAdTypeStrategy(publisherId, controller.adSpaceId, controller.bannerAdSize),
                adRequest, new AdRepositoryListener(controller));
    }

    static void onVisibilityChanged(BannerController controller, Boolean visible) {
        // Moves the change onto the handler before applyVisibility touches the controller's state.
        Threads.ensureInvokedOnHandlerThread(controller.handler, VisibilityRunnable.create(controller, visible));
    }

    static void applyVisibility(BannerController controller, boolean visible) {
        controller.visible = visible;
        // When the view is shown with an ad space set and auto reload on, a full interval starts;
        // hiding the view cancels the pending reload.
        controller.scheduleUpdate();
    }

    /**
     * Forwards the shown presenter's events to the view's {@link BannerView.EventListener} on the
     * main thread; an expanded ad is not reloaded until it is closed.
     */
    final class PresenterListener implements BannerAdPresenter.Listener {

        @Override
        public void onAdImpressed(@NonNull BannerAdPresenter presenter) {
            // eventListener is read when the action runs, so the listener set at that moment hears
            // the event.
            onView(view -> Objects.onNotNull(view.eventListener, listener -> listener.onAdImpression(view)));
        }

        @Override
        public void onAdClicked(@NonNull BannerAdPresenter presenter) {
            onView(view -> Objects.onNotNull(view.eventListener, listener -> listener.onAdClicked(view)));
        }

        @Override
        public void onAdError(@NonNull BannerAdPresenter presenter) {
            // Only logged; the view's listener is not told.
            logger.error(LogDomain.WIDGET, "The banner ad reported an error");
        }

        @Override
        public void onTTLExpired(@NonNull BannerAdPresenter presenter) {
            onView(view -> Objects.onNotNull(view.eventListener, listener -> listener.onAdTTLExpired(view)));
        }

        @Override
        public void onAdExpanded(@NonNull BannerAdPresenter presenter) {
            // Nothing reposts here; the countdown restarts when onAdClosed, a new ad or a
            // visibility change calls scheduleUpdate.
            handler.removeCallbacks(updateRunnable);
        }

        @Override
        public void onAdUnload(@NonNull BannerAdPresenter presenter) {
            onView(view -> {
                // The view is emptied before the listener hears AD_UNLOADED.
                clearBannerView(view);
                view.onAdFailedToLoad(BannerError.AD_UNLOADED);
            });
        }

        @Override
        public void onAdResized() {
        }

        @Override
        public void onAdClosed() {
            // Restarts the full interval after an expanded ad is closed.
            Threads.ensureInvokedOnHandlerThread(handler, BannerController.this::scheduleUpdate);
        }
    }
}
