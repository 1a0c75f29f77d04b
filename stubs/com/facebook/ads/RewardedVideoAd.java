// Stand-in for the Facebook Audience Network SDK (an outside ad service, not rebuilt here): only the members that the adapters call.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A rewarded video whose load answers loaded and whose show answers impression, completed, then closed. */
public class RewardedVideoAd implements Ad {
    private RewardedVideoAdListener adListener;
    private boolean adLoaded;

    public RewardedVideoAd(Context context, String placementId) {
    }

    public RewardedVideoLoadAdConfig buildLoadAdConfig() {
        return new RewardedVideoLoadAdConfig();
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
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
                adListener.onLoggingImpression(this);
                adListener.onRewardedVideoCompleted();
                adListener.onRewardedVideoClosed();
            }
        });
    }

    public void destroy() {
        adListener = null;
        adLoaded = false;
    }

    /** The load config is its own builder. */
    public static final class RewardedVideoLoadAdConfig {
        private RewardedVideoAdListener adListener;

        private RewardedVideoLoadAdConfig() {
        }

        public RewardedVideoLoadAdConfig withAdListener(RewardedVideoAdListener listener) {
            adListener = listener;
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return this;
        }
    }
}
