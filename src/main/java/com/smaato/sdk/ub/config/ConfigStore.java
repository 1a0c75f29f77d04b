/*
 * Reads and writes ad unit config values by dotted path, each getter taking a fallback value;
 * writes go through an Editor obtained from edit().
 */
package com.smaato.sdk.ub.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Stored ad unit config values, each under a path.
 */
public interface ConfigStore {

    float getFloat(@NonNull String path, float defaultValue);

    @Nullable
    String getString(@NonNull String path, @Nullable String defaultValue);

    int getInt(@NonNull String path, int defaultValue);

    long getLong(@NonNull String path, long defaultValue);

    /**
     * BidderConfig.Builder checks path.name with this before reading a bidder, so its defaults
     * stay in place when nothing is stored.
     */
    boolean contains(@NonNull String path);

    @NonNull
    Editor edit();

    /**
     * Collects changes; apply() stores them.
     */
    interface Editor {
        void putFloat(@NonNull String path, float value);

        void putString(@NonNull String path, @Nullable String value);

        void putInt(@NonNull String path, int value);

        void putLong(@NonNull String path, long value);

        void apply();
    }
}
