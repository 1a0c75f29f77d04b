package com.smaato.sdk.interstitial.csm;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * An interstitial of another ad network, loaded and shown through that network's SDK when the ad
 * server answers with client-side mediation. The SDK creates it by its class name (public no-arg
 * constructor).
 */
public interface SMAInterstitialNetworkEvent {

    /**
     * Loads an interstitial; the result comes to the listener.
     *
     * @param context          an Activity where one is shown
     * @param serverParameters the network's settings from the ad response, e.g. "adUnitId"
     * @param localExtras      the publisher's extras, e.g. "testDevices" (an ArrayList)
     */
    void requestInterstitial(@NonNull Context context, @NonNull SMAInterstitialNetworkEventListener listener,
                             @NonNull Map<String, String> serverParameters, @NonNull Map<String, Object> localExtras);

    /**
     * Shows the loaded interstitial.
     */
    void showAd();

    /**
     * Releases the interstitial; the listener hears nothing more.
     */
    void onDestroy();

    @NonNull
    String getNetworkName();

    /**
     * Whether a loaded interstitial can be shown.
     */
    boolean isValid();
}
