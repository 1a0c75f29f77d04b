/*
 * Bridges the Smaato interstitial custom-network event interface to a MoPub interstitial.
 * requestInterstitial stores the Smaato listener, checks the server-supplied ad unit id and that
 * the context is an Activity, then creates, wires and loads a MoPubInterstitial. The inner
 * listener relays each MoPub callback to whatever Smaato listener is stored at that moment. showAd
 * and isValid only act once a load request has created the interstitial, and onDestroy releases
 * both the interstitial and the listener.
 */
package com.smaato.sdk.mopub.interstitial.csm;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.TextUtils;
import com.smaato.sdk.interstitial.csm.SMAInterstitialNetworkEvent;
import com.smaato.sdk.interstitial.csm.SMAInterstitialNetworkEventListener;

import java.util.Map;

public class SMAMoPubCSMInterstitialAdapter implements SMAInterstitialNetworkEvent {

    private static final String TAG = SMAMoPubCSMInterstitialAdapter.class.getSimpleName();

    @Nullable
    private SMAInterstitialNetworkEventListener smaInterstitialNetworkEventListener;

    @Nullable
    private MoPubInterstitial moPubInterstitial;


    public void requestInterstitial(@NonNull Context context,
                                    @NonNull SMAInterstitialNetworkEventListener smaInterstitialNetworkEventListener,
                                    @NonNull Map<String, String> serverParams,
                                    @NonNull Map<String, Object> localParams) {

        // Stored before validation so the inner listener can reach it later; the early failure
        // paths below call the parameter directly.
        this.smaInterstitialNetworkEventListener = smaInterstitialNetworkEventListener;

        // A missing or empty "adUnitId" entry fails the load at once, and no MoPub interstitial is
        // created.
        final String adUnitId = serverParams.get("adUnitId");

        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, "adUnitId can not be extracted. Please check your configuration on SPX dashboard.");
            smaInterstitialNetworkEventListener.onAdFailedToLoad();
            return;
        }

        // MoPubInterstitial needs an Activity, so an application or service context is reported as
        // a load failure.
        if (!(context instanceof Activity)) {
            Log.e(TAG, "Error: Context is not an instance of Activity.");
            smaInterstitialNetworkEventListener.onAdFailedToLoad();
            return;
        }
        final Activity activity = (Activity) context;

        moPubInterstitial = new MoPubInterstitial(activity, adUnitId);
        // The listener is attached before load() so the load result callback is delivered.
        moPubInterstitial.setInterstitialAdListener(new MoPubInterstitialAdListener());
        moPubInterstitial.load();
    }

    /**
     * Silently does nothing when no interstitial exists or it is not ready yet; no failure
     * callback is sent.
     */
    public void showAd() {
        Objects.onNotNull(moPubInterstitial, interstitial -> {
            if (interstitial.isReady()) {
                interstitial.show();
            }
        });
    }

    public void onDestroy() {
        Objects.onNotNull(moPubInterstitial, interstitial -> {
            interstitial.destroy();
            moPubInterstitial = null;
        });

        // With the listener cleared, every inner callback's null check drops any MoPub event that
        // arrives after destruction.
        smaInterstitialNetworkEventListener = null;
    }

    @NonNull
    @Override
    public String getNetworkName() {
        return "MoPub_CSM";
    }

    @Override
    public boolean isValid() {
        // True only while an interstitial exists and MoPub reports it ready, i.e. after a
        // successful load.
        return moPubInterstitial != null && moPubInterstitial.isReady();
    }

    /**
     * A non-static inner class, so each callback reads the adapter's current listener field rather
     * than a captured copy.
     */
    private class MoPubInterstitialAdListener implements MoPubInterstitial.InterstitialAdListener {

        public void onInterstitialLoaded(@NonNull MoPubInterstitial interstitial) {
            Log.d(TAG, "MoPub interstitial ad loaded.");

            Objects.onNotNull(smaInterstitialNetworkEventListener, SMAInterstitialNetworkEventListener::onAdLoaded);
        }

        public void onInterstitialFailed(@NonNull MoPubInterstitial interstitial, @NonNull MoPubErrorCode errorCode) {
            Log.d(TAG, "MoPub interstitial ad failed to load. Error: " + errorCode.toString());

            // EXPIRED maps to onAdTTLExpired so the caller can tell an aged-out ad from a failed
            // load; every other code maps to onAdFailedToLoad.
            if (errorCode == MoPubErrorCode.EXPIRED) {
                Objects.onNotNull(smaInterstitialNetworkEventListener, SMAInterstitialNetworkEventListener::onAdTTLExpired);
            } else {
                Objects.onNotNull(smaInterstitialNetworkEventListener, SMAInterstitialNetworkEventListener::onAdFailedToLoad);
            }
        }

        public void onInterstitialShown(@NonNull MoPubInterstitial interstitial) {
            Log.d(TAG, "MoPub interstitial ad shown.");

            Objects.onNotNull(smaInterstitialNetworkEventListener, SMAInterstitialNetworkEventListener::onAdOpened);
        }

        public void onInterstitialClicked(@NonNull MoPubInterstitial interstitial) {
            Log.d(TAG, "MoPub interstitial ad clicked.");

            Objects.onNotNull(smaInterstitialNetworkEventListener, SMAInterstitialNetworkEventListener::onAdClicked);
        }

        public void onInterstitialDismissed(@NonNull MoPubInterstitial interstitial) {
            Log.d(TAG, "MoPub interstitial ad dismissed.");

            Objects.onNotNull(smaInterstitialNetworkEventListener, SMAInterstitialNetworkEventListener::onAdClosed);
        }
    }
}
