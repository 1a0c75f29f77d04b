package com.smaato.sdk.core.api;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.ad.ExpirationTimestamp;
import com.smaato.sdk.core.util.CurrentTimeProvider;
import com.smaato.sdk.core.util.Objects;

/**
 * Makes the expiry of ad responses.
 */
public class ExpirationTimestampFactory {

    @NonNull
    private final CurrentTimeProvider currentTimeProvider;

    public ExpirationTimestampFactory(@NonNull CurrentTimeProvider currentTimeProvider) {
        this.currentTimeProvider = Objects.requireNonNull(currentTimeProvider);
    }

    /**
     * @param timestamp the moment of expiry, epoch milliseconds (UTC)
     */
    @NonNull
    public ExpirationTimestamp createExpirationTimestampFor(long timestamp) {
        return new ExpirationTimestamp(timestamp, currentTimeProvider);
    }
}
