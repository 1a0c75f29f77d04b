// Stand-in for the Facebook Audience Network SDK (an outside ad service, not rebuilt here): only the members that the adapters call.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** An interstitial whose load answers loaded and whose show answers displayed, impression, then dismissed. */
public class InterstitialAd implements Ad {
    private InterstitialAdListener adListener;
    private boolean adLoaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public InterstitialLoadAdConfig buildLoadAdConfig() {
        return new InterstitialLoadAdConfig();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        adListener = config.adListener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adLoaded = true;
                adListener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public void show() {
        adLoaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onInterstitialDisplayed(this);
                adListener.onLoggingImpression(this);
                adListener.onInterstitialDismissed(this);
            }
        });
    }

    public void destroy() {
        adListener = null;
        adLoaded = false;
    }

    /** The load config is its own builder. */
    public static final class InterstitialLoadAdConfig {
        private InterstitialAdListener adListener;

        private InterstitialLoadAdConfig() {
        }

        public InterstitialLoadAdConfig withAdListener(InterstitialAdListener listener) {
            adListener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return this;
        }
    }
}
