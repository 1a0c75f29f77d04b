// Stand-in for the Facebook Audience Network SDK (an outside ad service, not rebuilt here): only the members that the adapters call.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** A banner view whose every load answers loaded on the main looper, unless destroyed first. */
public class AdView extends FrameLayout implements Ad {
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public AdViewLoadConfig buildLoadAdConfig() {
        return new AdViewLoadConfig();
    }

    public void loadAd(AdViewLoadConfig config) {
        adListener = config.adListener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdLoaded(this);
            }
        });
    }

    public void destroy() {
        adListener = null;
    }

    /** The load config is its own builder. */
    public static final class AdViewLoadConfig {
        private AdListener adListener;

        private AdViewLoadConfig() {
        }

        public AdViewLoadConfig withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdViewLoadConfig build() {
            return this;
        }
    }
}
