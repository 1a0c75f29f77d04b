package com.smaato.sdk.core.datacollector;

import androidx.annotation.Nullable;

import com.smaato.sdk.core.network.NetworkConnectionType;

/**
 * What the device tells about itself at one moment.
 */
public final class SystemInfo {

    @Nullable
    private final Boolean googleLimitAdTrackingEnabled;
    @Nullable
    private final NetworkConnectionType networkConnectionType;
    @Nullable
    private final String carrierName;
    @Nullable
    private final String userAgent;

    SystemInfo(@Nullable Boolean googleLimitAdTrackingEnabled, @Nullable NetworkConnectionType networkConnectionType,
               @Nullable String carrierName, @Nullable String userAgent) {
        this.googleLimitAdTrackingEnabled = googleLimitAdTrackingEnabled;
        this.networkConnectionType = networkConnectionType;
        this.carrierName = carrierName;
        this.userAgent = userAgent;
    }

    /**
     * Whether the user limits ad tracking, or null when unknown.
     */
    @Nullable
    public Boolean isGoogleLimitAdTrackingEnabled() {
        return googleLimitAdTrackingEnabled;
    }

    /**
     * The kind of the active network, or null when offline.
     */
    @Nullable
    public NetworkConnectionType getNetworkConnectionType() {
        return networkConnectionType;
    }

    @Nullable
    public String getCarrierName() {
        return carrierName;
    }

    @Nullable
    public String getUserAgent() {
        return userAgent;
    }
}
