// Stand-in for the MoPub SDK (an outside ad service, not rebuilt here): only the members that the adapters call.
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

/** A custom event the MoPub host drives from this package, so its entry points stay protected. */
public abstract class CustomEventInterstitial {
    public interface CustomEventInterstitialListener {
        void onInterstitialLoaded();

        void onInterstitialFailed(MoPubErrorCode errorCode);

        void onInterstitialShown();

        void onInterstitialClicked();

        void onInterstitialImpression();

        void onInterstitialDismissed();
    }

    protected abstract void loadInterstitial(Context context, CustomEventInterstitialListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void showInterstitial();

    protected abstract void onInvalidate();
}
