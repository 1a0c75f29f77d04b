/*
 * Pairs an expiry instant with a clock, and answers whether that instant has passed by reading the
 * clock on each call.
 */
package com.smaato.sdk.core.ad;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.CurrentTimeProvider;

/**
 * The moment (epoch milliseconds, UTC) after which an ad response may no longer be shown.
 */
public class ExpirationTimestamp {

    private final long timestamp;
    @NonNull
    private final CurrentTimeProvider currentTimeProvider;

    public ExpirationTimestamp(long timestamp, @NonNull CurrentTimeProvider currentTimeProvider) {
        this.timestamp = timestamp;
        this.currentTimeProvider = currentTimeProvider;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isExpired() {
        // The comparison is strict: with timestamp 1000, a clock at 1000 is not yet expired, while
        // a clock at 1001 is.
        return currentTimeProvider.currentMillisUtc() > timestamp;
    }

    @Override
    public String toString() {
        return "ExpirationTimestamp{timestamp=" + timestamp + "}";
    }
}
