package com.smaato.sdk.rewarded;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smaato.sdk.core.ad.RewardedAdPresenter;
import com.smaato.sdk.core.util.Threads;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A loaded rewarded ad, given by {@link EventListener#onAdLoaded(RewardedInterstitialAd)}. It is
 * shown once, full screen, in its own activity; what happens to it reaches the same listener on the
 * main thread.
 */
public final class RewardedInterstitialAd {

    /**
     * The ads being shown, by the id their activity is started with.
     */
    private static final Map<String, RewardedInterstitialAd> shownAds = new ConcurrentHashMap<>();

    @NonNull
    private final Context context;
    @NonNull
    final RewardedAdPresenter presenter;
    @NonNull
    private final EventListener eventListener;
    @NonNull
    private final String id = UUID.randomUUID().toString();
    @NonNull
    private final Handler handler = Threads.newUiHandler();
    private volatile boolean shown;
    @Nullable
    private RewardedInterstitialAdActivity activity;

    /**
     * Kept here: presenters may hold their listener weakly.
     */
    @NonNull
    private final RewardedAdPresenter.Listener presenterListener = new RewardedAdPresenter.Listener() {
        @Override
        public void onStart(@NonNull RewardedAdPresenter presenter) {
            onMain(() -> eventListener.onAdStarted(RewardedInterstitialAd.this));
        }

        @Override
        public void onCompleted(@NonNull RewardedAdPresenter presenter) {
            onMain(() -> eventListener.onAdReward(RewardedInterstitialAd.this));
        }

        @Override
        public void onAdClicked(@NonNull RewardedAdPresenter presenter) {
            onMain(() -> eventListener.onAdClicked(RewardedInterstitialAd.this));
        }

        @Override
        public void onAdError(@NonNull RewardedAdPresenter presenter) {
            onMain(() -> eventListener.onAdError(RewardedInterstitialAd.this, RewardedError.INTERNAL_ERROR));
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
        public void onClose(@NonNull RewardedAdPresenter presenter) {
            onMain(() -> {
                if (activity != null) {
                    activity.finish();
                }
            });
        }
    };

    RewardedInterstitialAd(@NonNull Context context, @NonNull RewardedAdPresenter presenter,
                           @NonNull EventListener eventListener) {
        this.context = context;
        this.presenter = presenter;
        this.eventListener = eventListener;
        presenter.setListener(presenterListener);
    }

    /**
     * Whether {@link #showAd()} would show the ad: it is not shown yet and has not expired. May be
     * called on any thread.
     */
    public boolean isAvailableForPresentation() {
        return !shown && presenter.isValid();
    }

    /**
     * Shows the ad full screen in a new activity; its playback start is reported by
     * {@link EventListener#onAdStarted}. An expired ad is not shown and gets
     * {@link EventListener#onAdTTLExpired}; an ad already shown gets {@link EventListener#onAdError}
     * with {@link RewardedError#INTERNAL_ERROR}.
     */
    public void showAd() {
        onMain(() -> {
            if (shown) {
                eventListener.onAdError(this, RewardedError.INTERNAL_ERROR);
            } else if (!presenter.isValid()) {
                eventListener.onAdTTLExpired(this);
            } else {
                shown = true;
                shownAds.put(id, this);
                context.startActivity(new Intent(context, RewardedInterstitialAdActivity.class)
                        .putExtra(RewardedInterstitialAdActivity.EXTRA_AD_ID, id)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }

    /**
     * The ad being shown under the id, or null.
     */
    @Nullable
    static RewardedInterstitialAd getShownAd(@Nullable String id) {
        return id == null ? null : shownAds.get(id);
    }

    void onActivityCreated(@NonNull RewardedInterstitialAdActivity activity) {
        this.activity = activity;
    }

    void onActivityDestroyed() {
        shownAds.remove(id);
        activity = null;
        presenter.destroy();
        eventListener.onAdClosed(this);
    }

    private void onMain(@NonNull Runnable runnable) {
        Threads.ensureInvokedOnHandlerThread(handler, runnable);
    }
}
