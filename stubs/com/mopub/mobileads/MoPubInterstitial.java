// Stand-in for the MoPub SDK (an outside ad service, not rebuilt here): only the members that the adapters call.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** An interstitial whose load answers loaded and whose show answers shown, then dismissed. */
public class MoPubInterstitial {
    private InterstitialAdListener interstitialAdListener;
    private boolean ready;

    /**
     * Both arguments are ignored here; MoPub uses the ad unit id to request its ad.
     */
    public MoPubInterstitial(Activity activity, String adUnitId) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        interstitialAdListener = listener;
    }

    public void load() {
        // Always answers loaded here, fetching nothing; MoPub may answer failed.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (interstitialAdListener != null) {
                ready = true;
                interstitialAdListener.onInterstitialLoaded(this);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        ready = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (interstitialAdListener != null) {
                interstitialAdListener.onInterstitialShown(this);
                interstitialAdListener.onInterstitialDismissed(this);
            }
        });
    }

    public void destroy() {
        interstitialAdListener = null;
        ready = false;
    }

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }
}
