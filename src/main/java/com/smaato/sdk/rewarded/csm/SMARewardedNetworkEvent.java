package com.smaato.sdk.rewarded.csm;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.Map;

/**
 * A rewarded ad of another ad network, loaded and shown through that network's SDK when the ad
 * server answers with client-side mediation. The SDK creates it by its class name (public no-arg
 * constructor).
 */
public interface SMARewardedNetworkEvent {

    /**
     * Loads a rewarded ad; the result comes to the listener.
     *
     * @param context          an Activity where one is shown
     * @param serverParameters the network's settings from the ad response, e.g. "adUnitId"
     * @param localExtras      the publisher's extras, e.g. "testDevices" (an ArrayList)
     */
    void requestRewardedInterstitial(@NonNull Context context, @NonNull SMARewardedNetworkEventListener listener,
                                     @NonNull Map<String, String> serverParameters, @NonNull Map<String, Object> localExtras);

    /**
     * Shows the loaded ad.
     */
    void showAd();

    /**
     * Releases the ad; the listener hears nothing more.
     */
    void onDestroy();

    @NonNull
    String getNetworkName();

    /**
     * Whether a loaded ad can be shown.
     */
    boolean isValid();
}
