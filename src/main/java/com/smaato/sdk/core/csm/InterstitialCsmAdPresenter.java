/*
 * Adapts the interstitial network event of a client-side mediation response to the SDK's
 * interstitial presenter. The base presenter drives loading and cleanup through request and
 * release. The network event then calls back into this object as its listener. Each callback
 * either feeds the shared load handling (loaded, failed, expired) or records an impression or
 * click on the ad interactor and forwards it to the optional presenter listener. The network event
 * shows the ad itself when the content view's callback runs.
 */
package com.smaato.sdk.core.csm;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.ad.AdStateMachine;
import com.smaato.sdk.core.ad.InterstitialAdPresenter;
import com.smaato.sdk.core.framework.SomaApiContext;
import com.smaato.sdk.core.ui.AdContentView;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.interstitial.csm.SMAInterstitialNetworkEvent;
import com.smaato.sdk.interstitial.csm.SMAInterstitialNetworkEventListener;

import java.util.Map;

/**
 * An interstitial of a client-side mediation response: the adapter shows it, through its network's
 * SDK, once the (empty) ad content view is on screen; it is viewed when the network opens it and
 * closed when the network closes it.
 */
final class InterstitialCsmAdPresenter extends CsmAdPresenter<SMAInterstitialNetworkEvent>
        implements InterstitialAdPresenter, SMAInterstitialNetworkEventListener {

    /**
     * Optional: every forward goes through Objects.onNotNull, so with no listener set, the
     * callbacks only update the ad interactor or the base presenter.
     */
    @Nullable
    private InterstitialAdPresenter.Listener listener;

    InterstitialCsmAdPresenter(@NonNull SomaApiContext somaApiContext, @NonNull CsmAdObject adObject) {
        super(somaApiContext, adObject, SMAInterstitialNetworkEvent.class);
    }

    @Override
    void request(@NonNull SMAInterstitialNetworkEvent networkEvent, @NonNull Context context,
                 @NonNull Map<String, String> parameters, @NonNull Map<String, Object> extras) {
        // This presenter is passed as the network event's listener, so the network's results
        // arrive in the onAd methods below.
        networkEvent.requestInterstitial(context, this, parameters, extras);
    }

    @Override
    void release(@NonNull SMAInterstitialNetworkEvent networkEvent) {
        // Cleanup is delegated to the network event's onDestroy through the base presenter's
        // release hook.
        networkEvent.onDestroy();
    }

    @Override
    public void setListener(@Nullable InterstitialAdPresenter.Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public AdContentView getAdContentView(@NonNull Context context) {
        // The content view has no content of its own (null). Its callback asks the network event,
        // if one exists, to show its ad, and then offers the close button.
        return newAdContentView(context, null, () -> {
            Objects.onNotNull(networkEvent, SMAInterstitialNetworkEvent::showAd);
            // the screen under the network's ad can be closed
            Objects.onNotNull(listener, InterstitialAdPresenter.Listener::onShowCloseButton);
        });
    }

    @Override
    public boolean isValid() {
        // Requires both the base presenter's checks and the network event's own validity.
        return super.isValid() && networkEvent.isValid();
    }

    @Override
    public void onCloseClicked() {
        Objects.onNotNull(listener, l -> l.onClose(this));
    }

    @Override
    public void onAdLoaded() {
        onNetworkLoaded();
    }

    @Override
    public void onAdFailedToLoad() {
        // The listener hears of an error only when onNetworkFailed returns false.
        if (!onNetworkFailed()) {
            Objects.onNotNull(listener, l -> l.onAdError(this));
        }
    }

    @Override
    public void onAdOpened() {
        // The network opening its ad counts as the impression. The interactor gets IMPRESSION
        // before the listener hears onAdViewed.
        adInteractor.onEvent(AdStateMachine.Event.IMPRESSION);
        Objects.onNotNull(listener, l -> l.onAdViewed(this));
    }

    @Override
    public void onAdClosed() {
        // A close from the network and a close click (onCloseClicked) both end in the same
        // onClose.
        Objects.onNotNull(listener, l -> l.onClose(this));
    }

    @Override
    public void onAdClicked() {
        // The click is recorded on the interactor before the listener is told.
        adInteractor.onEvent(AdStateMachine.Event.CLICK);
        Objects.onNotNull(listener, l -> l.onAdClicked(this));
    }

    @Override
    public void onAdTTLExpired() {
        onNetworkExpired();
    }
}
