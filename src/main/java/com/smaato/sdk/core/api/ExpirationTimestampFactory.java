package com.smaato.sdk.core.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.ad.Expiration;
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

    /**
     * @param timestamp    the moment of expiry by the server's clock, epoch milliseconds
     * @param responseDate the server's time of the response, if known: the expiry is then moved
     *                     by the difference between the two clocks
     */
    @NonNull
    public Expiration createExpirationTimestampFor(long timestamp, @Nullable Long responseDate) {
        return new Expiration(responseDate == null ? timestamp
                : timestamp + currentTimeProvider.currentMillisUtc() - responseDate, currentTimeProvider);
    }
}
