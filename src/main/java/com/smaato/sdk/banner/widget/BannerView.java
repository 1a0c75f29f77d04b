package com.smaato.sdk.banner.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.smaato.sdk.banner.ad.AutoReloadInterval;
import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.core.ad.BannerAdPresenter;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.Threads;

import java.util.HashMap;
import java.util.Map;

/**
 * A view that shows banner ads of one ad space. {@link #loadAd(String, BannerAdSize)} loads an ad
 * through the SDK (started with {@code SmaatoSdk.init}, whose publisher id the request carries)
 * and shows it; while the view is shown (attached, it and its parents visible) the next ad is
 * loaded after the {@link AutoReloadInterval} ({@link AutoReloadInterval#DEFAULT} unless set).
 * The {@link EventListener} hears of loads and of the shown ad on the main thread. Call
 * {@link #destroy()} when the view is no longer used.
 */
public class BannerView extends FrameLayout {

    /**
     * Told on the main thread of what happens to the banner.
     */
    public interface EventListener {
        void onAdLoaded(@NonNull BannerView bannerView);

        void onAdFailedToLoad(@NonNull BannerView bannerView, @NonNull BannerError bannerError);

        void onAdImpression(@NonNull BannerView bannerView);

        void onAdClicked(@NonNull BannerView bannerView);

        void onAdTTLExpired(@NonNull BannerView bannerView);
    }

    @NonNull
    final BannerController controller = new BannerController(this);
    /**
     * The query parameters naming the mediation that loads this banner.
     */
    @NonNull
    final Map<String, String> mediationParameters = new HashMap<>();
    @Nullable
    EventListener eventListener;

    public BannerView(@NonNull Context context) {
        super(context);
    }

    /**
     * Loads an ad of the ad space and size; the result comes to the {@link EventListener}.
     */
    public void loadAd(@NonNull String adSpaceId, @NonNull BannerAdSize bannerAdSize) {
        controller.loadAd(this, adSpaceId, bannerAdSize);
    }

    /**
     * The listener of this banner's events, or null for none.
     */
    public void setEventListener(@Nullable EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * How long each ad is shown before the next is loaded; {@link AutoReloadInterval#DISABLED}
     * turns the auto reload off.
     */
    public void setAutoReloadInterval(@NonNull AutoReloadInterval autoReloadInterval) {
        controller.setAutoReloadInterval(autoReloadInterval);
    }

    /**
     * The creative id of the shown ad, or null.
     */
    @Nullable
    public String getCreativeId() {
        return (String) Threads.runOnUiBlocking(ControllerFieldSupplier.create(controller));
    }

    /**
     * Marks the requests as made through a mediation network.
     */
    public void setMediation(boolean mediation) {
        setMediationParameter("mediation", mediation ? "1" : null);
    }

    /**
     * The name of the mediation network (adapter) that loads this banner.
     */
    public void setMediationNetworkName(@Nullable String mediationNetworkName) {
        setMediationParameter("mediationname", mediationNetworkName);
    }

    /**
     * The version of the mediation network's SDK.
     */
    public void setMediationNetworkSDKVersion(@Nullable String mediationNetworkSDKVersion) {
        setMediationParameter("mediationversion", mediationNetworkSDKVersion);
    }

    /**
     * The version of the mediation adapter.
     */
    public void setMediationAdapterVersion(@Nullable String mediationAdapterVersion) {
        setMediationParameter("mediationadapterversion", mediationAdapterVersion);
    }

    /**
     * Stops the auto reload and releases the shown ad; the view shows nothing afterwards.
     */
    public void destroy() {
        controller.destroy();
    }

    private void setMediationParameter(@NonNull String name, @Nullable String value) {
        if (value == null) {
            mediationParameters.remove(name);
        } else {
            mediationParameters.put(name, value);
        }
    }

    void onAdLoaded(@NonNull BannerAdPresenter presenter) {
        addView(presenter.getAdContentView(getContext()),
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        controller.creativeId = presenter.getCreativeId();
        controller.scheduleUpdate();
        Objects.onNotNull(eventListener, listener -> listener.onAdLoaded(this));
    }

    void onAdFailedToLoad(@NonNull BannerError bannerError) {
        Objects.onNotNull(eventListener, listener -> listener.onAdFailedToLoad(this, bannerError));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        controller.visibilityNotifier.newValue(isShown());
    }

    @Override
    protected void onDetachedFromWindow() {
        controller.visibilityNotifier.newValue(false);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        controller.visibilityNotifier.newValue(isAttachedToWindow() && isShown());
    }
}
