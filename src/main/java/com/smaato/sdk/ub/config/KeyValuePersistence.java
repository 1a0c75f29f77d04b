/*
 * Typed key-value reads and batched writes for configuration values. Persistence backs it with
 * shared preferences, and ErrorLoggingRate and Partners read from it.
 */
package com.smaato.sdk.ub.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Stored configuration values, each under a key.
 */
interface KeyValuePersistence {

    /**
     * Lets readers tell a missing key from one stored with the fallback value, as
     * ErrorLoggingRate.Builder does.
     */
    boolean contains(@NonNull String key);

    double getDouble(@NonNull String key, double defaultValue);

    long getLong(@NonNull String key, long defaultValue);

    int getInt(@NonNull String key, int defaultValue);

    @Nullable
    String getString(@NonNull String key, @Nullable String defaultValue);

    @NonNull
    Editor edit();

    /**
     * Collects changes; apply() stores them.
     */
    interface Editor {
        void putDouble(@NonNull String key, double value);

        void putLong(@NonNull String key, long value);

        void putString(@NonNull String key, @Nullable String value);

        void putInt(@NonNull String key, int value);

        void apply();
    }
}
