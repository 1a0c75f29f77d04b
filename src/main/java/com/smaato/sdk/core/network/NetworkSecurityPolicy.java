package com.smaato.sdk.core.network;

import androidx.annotation.NonNull;

/**
 * Whether plain http may be used for a host: never when the SDK is set to https only, otherwise
 * as the app's network security config says.
 */
public final class NetworkSecurityPolicy {

    private final boolean httpsOnly;

    NetworkSecurityPolicy(boolean httpsOnly) {
        this.httpsOnly = httpsOnly;
    }

    public boolean isCleartextTrafficPermitted(@NonNull String host) {
        return !httpsOnly && android.security.NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(host);
    }
}
