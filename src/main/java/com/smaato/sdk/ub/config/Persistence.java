/*
 * Implements KeyValuePersistence over SharedPreferences. Longs, ints and strings pass straight
 * through, while doubles, which SharedPreferences cannot hold, are stored as the long of their raw
 * bits.
 */
package com.smaato.sdk.ub.config;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.Objects;

/**
 * {@link KeyValuePersistence} in shared preferences; a double is kept as the long of its bits.
 */
final class Persistence implements KeyValuePersistence {

    @NonNull
    private final SharedPreferences preferences;

    Persistence(@NonNull SharedPreferences preferences) {
        this.preferences = Objects.requireNonNull(preferences);
    }

    @Override
    public boolean contains(@NonNull String key) {
        return preferences.contains(key);
    }

    @Override
    public double getDouble(@NonNull String key, double defaultValue) {
        // contains is checked first; otherwise the fallback 0 would be decoded as bits into 0.0
        // and the caller's default would be lost. A value written by putDouble decodes back to the
        // same double here.
        return preferences.contains(key) ? Double.longBitsToDouble(preferences.getLong(key, 0)) : defaultValue;
    }

    @Override
    public long getLong(@NonNull String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    @Override
    public int getInt(@NonNull String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    @Nullable
    @Override
    public String getString(@NonNull String key, @Nullable String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    @NonNull
    @Override
    public Editor edit() {
        // Each call wraps a fresh SharedPreferences.Editor; puts are held until apply, which
        // updates the in-memory preferences at once and writes them to disk in the background.
        final SharedPreferences.Editor editor = preferences.edit();
        return new Editor() {
            @Override
            public void putDouble(@NonNull String key, double value) {
                // doubleToRawLongBits keeps the exact bit pattern, so the longBitsToDouble call in
                // getDouble returns the value unchanged.
                editor.putLong(key, Double.doubleToRawLongBits(value));
            }

            @Override
            public void putLong(@NonNull String key, long value) {
                editor.putLong(key, value);
            }

            @Override
            public void putString(@NonNull String key, @Nullable String value) {
                editor.putString(key, value);
            }

            @Override
            public void putInt(@NonNull String key, int value) {
                editor.putInt(key, value);
            }

            @Override
            public void apply() {
                editor.apply();
            }
        };
    }
}
