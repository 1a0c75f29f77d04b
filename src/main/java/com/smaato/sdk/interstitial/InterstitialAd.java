package com.smaato.sdk.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.ad.InterstitialAdPresenter;
import com.smaato.sdk.core.util.Threads;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A loaded interstitial ad, given by {@link EventListener#onAdLoaded(InterstitialAd)}. It is shown
 * once, full screen, in its own activity; what happens to it reaches the same listener on the main
 * thread.
 */
public final class InterstitialAd {

    /**
     * The ads being shown, by the id their activity is started with.
     */
    private static final Map<String, InterstitialAd> shownAds = new ConcurrentHashMap<>();

    @NonNull
    final InterstitialAdPresenter presenter;
    @NonNull
    private final EventListener eventListener;
    @NonNull
    private final String id = UUID.randomUUID().toString();
    @NonNull
    private final Handler handler = Threads.newUiHandler();
    private volatile boolean shown;
    @Nullable
    private InterstitialAdActivity activity;

    /**
     * Kept here: presenters may hold their listener weakly.
     */
    @NonNull
    private final InterstitialAdPresenter.Listener presenterListener = new InterstitialAdPresenter.Listener() {
        @Override
        public void onAdViewed(@NonNull InterstitialAdPresenter presenter) {
            onMain(() -> eventListener.onAdImpression(InterstitialAd.this));
        }

        @Override
        public void onAdClicked(@NonNull InterstitialAdPresenter presenter) {
            onMain(() -> eventListener.onAdClicked(InterstitialAd.this));
        }

        @Override
        public void onAdError(@NonNull InterstitialAdPresenter presenter) {
            onMain(() -> eventListener.onAdError(InterstitialAd.this, InterstitialError.INTERNAL_ERROR));
        }

        @Override
        public void onShowCloseButton() {
            onMain(() -> {
                if (activity != null) {
                    activity.showCloseButton();
                }
            });
        }

        @Override
        public void onClose(@NonNull InterstitialAdPresenter presenter) {
            onMain(InterstitialAd.this::finishActivity);
        }

        @Override
        public void onAdUnload(@NonNull InterstitialAdPresenter presenter) {
            onMain(() -> {
                eventListener.onAdError(InterstitialAd.this, InterstitialError.AD_UNLOADED);
                finishActivity();
            });
        }

        @Override
        public void onAdExpanded(@NonNull InterstitialAdPresenter presenter) {
        }

        @Override
        public void onAdResized() {
        }

        @Override
        public void onAdClosed() {
        }
    };

    InterstitialAd(@NonNull InterstitialAdPresenter presenter, @NonNull EventListener eventListener) {
        this.presenter = presenter;
        this.eventListener = eventListener;
        presenter.setListener(presenterListener);
    }

    /**
     * Whether {@link #showAd(Activity)} would show the ad: it is not shown yet and has not expired.
     */
    public boolean isAvailableForPresentation() {
        return !shown && presenter.isValid();
    }

    /**
     * Shows the ad full screen over the activity, then reports {@link EventListener#onAdOpened}.
     * An expired ad is not shown and gets {@link EventListener#onAdTTLExpired}; an ad already
     * shown gets {@link EventListener#onAdError} with {@link InterstitialError#INTERNAL_ERROR}.
     */
    public void showAd(@NonNull Activity activity) {
        onMain(() -> {
            if (shown) {
                eventListener.onAdError(this, InterstitialError.INTERNAL_ERROR);
            } else if (!presenter.isValid()) {
                eventListener.onAdTTLExpired(this);
            } else {
                shown = true;
                shownAds.put(id, this);
                activity.startActivity(new Intent(activity, InterstitialAdActivity.class)
                        .putExtra(InterstitialAdActivity.EXTRA_AD_ID, id));
            }
        });
    }

    /**
     * The ad being shown under the id, or null.
     */
    @Nullable
    static InterstitialAd getShownAd(@Nullable String id) {
        return id == null ? null : shownAds.get(id);
    }

    void onActivityCreated(@NonNull InterstitialAdActivity activity) {
        this.activity = activity;
        eventListener.onAdOpened(this);
    }

    void onActivityDestroyed() {
        shownAds.remove(id);
        activity = null;
        presenter.destroy();
        eventListener.onAdClosed(this);
    }

    private void finishActivity() {
        if (activity != null) {
            activity.finish();
        }
    }

    private void onMain(@NonNull Runnable runnable) {
        Threads.ensureInvokedOnHandlerThread(handler, runnable);
    }
}
