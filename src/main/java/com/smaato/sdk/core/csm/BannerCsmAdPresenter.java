/*
 * Presents a banner from a client-side mediation response by driving a banner network-event
 * adapter through the CsmAdPresenter base. request and release give the base the adapter calls for
 * loading and destroying. The adapter's callbacks come back to this class as its listener: it
 * stores the loaded view, forwards load failures and expiry to the base, and reports clicks and
 * impressions to the ad interactor and the presenter's listener.
 */
package com.smaato.sdk.core.csm;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.banner.csm.SMABannerNetworkEvent;
import com.smaato.sdk.banner.csm.SMABannerNetworkEventListener;
import com.smaato.sdk.core.ad.AdStateMachine;
import com.smaato.sdk.core.ad.BannerAdPresenter;
import com.smaato.sdk.core.framework.SomaApiContext;
import com.smaato.sdk.core.ui.AdContentView;
import com.smaato.sdk.core.util.Objects;

import java.util.Map;

/**
 * A banner of a client-side mediation response: the adapter's view shown in the ad content view,
 * its impression when that view is first on screen.
 */
final class BannerCsmAdPresenter extends CsmAdPresenter<SMABannerNetworkEvent>
        implements BannerAdPresenter, SMABannerNetworkEventListener {

    @Nullable
    private BannerAdPresenter.Listener listener;
    @Nullable
    private View view;

    BannerCsmAdPresenter(@NonNull SomaApiContext somaApiContext, @NonNull CsmAdObject adObject) {
        super(somaApiContext, adObject, SMABannerNetworkEvent.class);
    }

    @Override
    void request(@NonNull SMABannerNetworkEvent networkEvent, @NonNull Context context,
                 @NonNull Map<String, String> parameters, @NonNull Map<String, Object> extras) {
        // Passes this presenter as the adapter's listener, so the adapter's callbacks land in the
        // methods below.
        networkEvent.requestBanner(context, this, parameters, extras);
    }

    @Override
    void release(@NonNull SMABannerNetworkEvent networkEvent) {
        networkEvent.onDestroy();
    }

    @Override
    public void setListener(@Nullable BannerAdPresenter.Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public AdContentView getAdContentView(@NonNull Context context) {
        // Each call builds a new content view with its own shown flag, so each returned view
        // reports its own first attachment; if no view has loaded yet, the content view is
        // returned empty.
        return newAdContentView(context, view, () -> {
            adInteractor.onEvent(AdStateMachine.Event.IMPRESSION);
            Objects.onNotNull(listener, l -> l.onAdImpressed(this));
        });
    }

    @Override
    public void onAdLoaded(@NonNull View view) {
        // Stored before onNetworkLoaded, so the view is already set when the build listener hears
        // of success.
        this.view = view;
        onNetworkLoaded();
    }

    @Override
    public void onAdFailedToLoad() {
        // While loading, the base tries the next network and the build listener hears the outcome;
        // only a failure after the load reaches the presenter's listener as an ad error.
        if (!onNetworkFailed()) {
            Objects.onNotNull(listener, l -> l.onAdError(this));
        }
    }

    @Override
    public void onAdClicked() {
        adInteractor.onEvent(AdStateMachine.Event.CLICK);
        Objects.onNotNull(listener, l -> l.onAdClicked(this));
    }

    @Override
    public void onAdTTLExpired() {
        // True only for an expiry after the load; an expiry while loading counts as a load
        // failure, and the next network is tried.
        if (onNetworkExpired()) {
            Objects.onNotNull(listener, l -> l.onTTLExpired(this));
        }
    }
}
