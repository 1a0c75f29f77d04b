package com.smaato.sdk.core.ad;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.CurrentTimeProvider;

/**
 * An expiry moved to this device's clock.
 */
public final class Expiration extends ExpirationTimestamp {

    public Expiration(long timestamp, @NonNull CurrentTimeProvider currentTimeProvider) {
        super(timestamp, currentTimeProvider);
    }
}
