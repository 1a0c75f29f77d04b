/*
 * Bridges a MoPub interstitial into the Smaato interstitial network-event interface.
 * requestInterstitial stores the Smaato listener, checks the server parameters and the context,
 * then creates and loads a MoPub interstitial. The inner listener turns each MoPub callback into
 * the matching Smaato listener call. The adapter and its inner listener share both fields, and
 * each callback checks the listener for null, so callbacks arriving after onDestroy are dropped.
 * Calls are expected in the order requestInterstitial, then showAd or isValid, then onDestroy.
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

    private static final String TAG = "SMAMoPubCSMInterstitialAdapter";

    @Nullable
    public MoPubInterstitial moPubInterstitial;
    @Nullable
    public SMAInterstitialNetworkEventListener smaInterstitialNetworkEventListener;

    @Override
    public void requestInterstitial(@NonNull Context context,
                                    @NonNull SMAInterstitialNetworkEventListener smaInterstitialNetworkEventListener,
                                    @NonNull Map<String, String> serverParameters,
                                    @NonNull Map<String, Object> localExtras) {
        // Stored before validation so both failure branches and later MoPub callbacks report to
        // this listener.
        this.smaInterstitialNetworkEventListener = smaInterstitialNetworkEventListener;
        final String adUnitId = serverParameters.get("adUnitId");
        // A missing or empty "adUnitId" fails at once without creating a MoPub object, so showAd
        // stays a no-op and isValid returns false.
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, "adUnitId can not be extracted. Please check your configuration on SPX dashboard.");
            smaInterstitialNetworkEventListener.onAdFailedToLoad();
        } else if (!(context instanceof Activity)) {
            // MoPubInterstitial is built from an Activity, so any other Context, such as an
            // application context, fails the load instead.
            Log.e(TAG, "Error: Context is not an instance of Activity.");
            smaInterstitialNetworkEventListener.onAdFailedToLoad();
        } else {
            moPubInterstitial = new MoPubInterstitial(((Activity) context), adUnitId);
            // The listener is attached before load() so the load result reaches
            // onInterstitialLoaded or onInterstitialFailed.
            moPubInterstitial.setInterstitialAdListener(new MoPubInterstitialAdListener());
            moPubInterstitial.load();
        }
    }

    @Override
    public void showAd() {
        Objects.onNotNull(this.moPubInterstitial, moPubInterstitial -> {
            // A call made before the ad is ready does nothing and reports nothing.
            if (moPubInterstitial.isReady()) {
                moPubInterstitial.show();
            }
        });
    }

    @Override
    public void onDestroy() {
        Objects.onNotNull(this.moPubInterstitial, moPubInterstitial -> {
            moPubInterstitial.destroy();
            // Clearing the field makes a second onDestroy a no-op and makes isValid return false.
            this.moPubInterstitial = null;
        });
        // With the listener cleared, MoPub callbacks that arrive later are ignored.
        smaInterstitialNetworkEventListener = null;
    }

    @NonNull
    @Override
    public String getNetworkName() {
        return "MoPub_CSM";
    }

    @Override
    public boolean isValid() {
        // Returns false before requestInterstitial, after a rejected request, and after onDestroy.
        return moPubInterstitial != null && moPubInterstitial.isReady();
    }

    /**
     * As an inner class, it reads the adapter's current listener field on each callback rather
     * than keeping its own copy.
     */
    public class MoPubInterstitialAdListener implements MoPubInterstitial.InterstitialAdListener {

        @Override
        public void onInterstitialLoaded(@NonNull MoPubInterstitial interstitial) {
            Log.d(TAG, "MoPub interstitial ad loaded.");
            Objects.onNotNull(smaInterstitialNetworkEventListener, listener -> listener.onAdLoaded());
        }

        @Override
        public void onInterstitialFailed(@NonNull MoPubInterstitial interstitial, @NonNull MoPubErrorCode errorCode) {
            Log.d(TAG, "MoPub interstitial ad failed to load. Error: " + errorCode.toString());
            // EXPIRED is reported as onAdTTLExpired, and every other error code is reported as a
            // load failure.
            if (errorCode == MoPubErrorCode.EXPIRED) {
                Objects.onNotNull(smaInterstitialNetworkEventListener, listener -> listener.onAdTTLExpired());
            } else {
                Objects.onNotNull(smaInterstitialNetworkEventListener, listener -> listener.onAdFailedToLoad());
            }
        }

        @Override
        public void onInterstitialShown(@NonNull MoPubInterstitial interstitial) {
            Log.d(TAG, "MoPub interstitial ad shown.");
            Objects.onNotNull(smaInterstitialNetworkEventListener, listener -> listener.onAdOpened());
        }

        @Override
        public void onInterstitialClicked(@NonNull MoPubInterstitial interstitial) {
            Log.d(TAG, "MoPub interstitial ad clicked.");
            Objects.onNotNull(smaInterstitialNetworkEventListener, listener -> listener.onAdClicked());
        }

        @Override
        public void onInterstitialDismissed(@NonNull MoPubInterstitial interstitial) {
            Log.d(TAG, "MoPub interstitial ad dismissed.");
            Objects.onNotNull(smaInterstitialNetworkEventListener, listener -> listener.onAdClosed());
        }
    }
}
