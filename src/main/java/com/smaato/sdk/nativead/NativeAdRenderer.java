package com.smaato.sdk.nativead;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Gives a loaded native ad's assets, which the app shows in its own views, and records the ad's
 * impression and clicks on those views.
 */
public interface NativeAdRenderer {

    @NonNull
    NativeAdAssets getAssets();

    /**
     * Fires the ad's impression trackers once the view (the one that shows the ad) is attached to
     * a window, then tells {@link NativeAd.Listener#onAdImpressed}. Call on the main thread.
     */
    void registerForImpression(@NonNull View view);

    /**
     * A click on any of the views opens the ad's click URL, fires its click trackers and tells
     * {@link NativeAd.Listener#onAdClicked}. Call on the main thread.
     */
    void registerForClicks(@NonNull Iterable<? extends View> views);
}
