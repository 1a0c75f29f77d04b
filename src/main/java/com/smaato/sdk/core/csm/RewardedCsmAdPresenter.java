/*
 * Adapts the rewarded network event of a client-side mediation response to the SDK's rewarded
 * presenter. The base presenter drives loading and cleanup through request and release. The
 * network event reports back to this object as its listener. Load results go to the shared
 * handling in the base presenter, while start, click, reward and close are forwarded to the
 * optional presenter listener, with the impression and click also recorded on the ad interactor.
 * The network event shows the ad itself when the content view's callback runs.
 */
package com.smaato.sdk.core.csm;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.ad.AdStateMachine;
import com.smaato.sdk.core.ad.RewardedAdPresenter;
import com.smaato.sdk.core.framework.SomaApiContext;
import com.smaato.sdk.core.ui.AdContentView;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.rewarded.csm.SMARewardedNetworkEvent;
import com.smaato.sdk.rewarded.csm.SMARewardedNetworkEventListener;

import java.util.Map;

/**
 * A rewarded ad of a client-side mediation response: the adapter shows it, through its network's
 * SDK, once the (empty) ad content view is on screen; its start, reward and close come from the
 * network.
 */
final class RewardedCsmAdPresenter extends CsmAdPresenter<SMARewardedNetworkEvent>
        implements RewardedAdPresenter, SMARewardedNetworkEventListener {

    /**
     * Optional: each forward goes through Objects.onNotNull, so with no listener set, only the
     * interactor and the base presenter see the events.
     */
    @Nullable
    private RewardedAdPresenter.Listener listener;

    RewardedCsmAdPresenter(@NonNull SomaApiContext somaApiContext, @NonNull CsmAdObject adObject) {
        super(somaApiContext, adObject, SMARewardedNetworkEvent.class);
    }

    @Override
    void request(@NonNull SMARewardedNetworkEvent networkEvent, @NonNull Context context,
                 @NonNull Map<String, String> parameters, @NonNull Map<String, Object> extras) {
        // This presenter is given as the listener, so the network's results arrive in the onAd
        // methods below.
        networkEvent.requestRewardedInterstitial(context, this, parameters, extras);
    }

    @Override
    void release(@NonNull SMARewardedNetworkEvent networkEvent) {
        // Cleanup is delegated to the network event's onDestroy through the base presenter's
        // release hook.
        networkEvent.onDestroy();
    }

    @Override
    public void setListener(@Nullable RewardedAdPresenter.Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public AdContentView getAdContentView(@NonNull Context context) {
        // The view carries no content of its own (null). Its callback has the network event, if
        // present, show the ad, and then offers the close button.
        return newAdContentView(context, null, () -> {
            Objects.onNotNull(networkEvent, SMARewardedNetworkEvent::showAd);
            // the screen under the network's ad can be closed
            Objects.onNotNull(listener, RewardedAdPresenter.Listener::onShowCloseButton);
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
        // A failed load and a later ad error share one path. Both go through onNetworkFailed and
        // reach the listener's onAdError only when it returns false.
        onAdError();
    }

    @Override
    public void onAdError() {
        if (!onNetworkFailed()) {
            Objects.onNotNull(listener, l -> l.onAdError(this));
        }
    }

    @Override
    public void onAdClosed() {
        // A close from the network and a close click both end in onClose.
        Objects.onNotNull(listener, l -> l.onClose(this));
    }

    @Override
    public void onAdClicked() {
        // The click is recorded on the interactor before the listener is told.
        adInteractor.onEvent(AdStateMachine.Event.CLICK);
        Objects.onNotNull(listener, l -> l.onAdClicked(this));
    }

    @Override
    public void onAdStarted() {
        // The impression is counted when the network starts the ad. The interactor gets IMPRESSION
        // before the listener hears onStart.
        adInteractor.onEvent(AdStateMachine.Event.IMPRESSION);
        Objects.onNotNull(listener, l -> l.onStart(this));
    }

    @Override
    public void onAdReward() {
        // The network's reward maps to the listener's onCompleted; no interactor event is sent for
        // it.
        Objects.onNotNull(listener, l -> l.onCompleted(this));
    }

    @Override
    public void onAdTTLExpired() {
        onNetworkExpired();
    }
}
