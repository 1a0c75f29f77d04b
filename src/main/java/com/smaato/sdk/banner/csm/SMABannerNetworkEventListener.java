package com.smaato.sdk.banner.csm;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * Told by a {@link SMABannerNetworkEvent} of its banner.
 */
public interface SMABannerNetworkEventListener {

    /**
     * The banner is loaded and shown in the view.
     */
    void onAdLoaded(@NonNull View view);

    void onAdFailedToLoad();

    void onAdClicked();

    void onAdTTLExpired();
}
