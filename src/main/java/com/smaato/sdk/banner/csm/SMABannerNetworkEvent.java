package com.smaato.sdk.banner.csm;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.Map;

/**
 * A banner of another ad network, loaded through that network's SDK when the ad server answers
 * with client-side mediation. The SDK creates it by its class name (public no-arg constructor).
 */
public interface SMABannerNetworkEvent {

    /**
     * Loads a banner; the result comes to the listener.
     *
     * @param serverParameters the network's settings from the ad response: "adUnitId", "width", "height"
     * @param localExtras      the publisher's extras, e.g. "testDevices" (an ArrayList)
     */
    void requestBanner(@NonNull Context context, @NonNull SMABannerNetworkEventListener listener,
                       @NonNull Map<String, String> serverParameters, @NonNull Map<String, Object> localExtras);

    /**
     * Releases the banner; the listener hears nothing more.
     */
    void onDestroy();

    @NonNull
    String getNetworkName();
}
