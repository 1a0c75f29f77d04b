/*
 * Implements ConfigStore on Android SharedPreferences, passing each typed read straight through
 * with the caller's default. Writes go through an Editor that batches them on a
 * SharedPreferences.Editor until apply. Writers such as BidderConfigList.writeTo put values
 * through edit(), and nothing is stored until apply is called.
 */
package com.smaato.sdk.ub.config;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.Objects;

public final class SharedPrefsConfigStore implements ConfigStore {

    @NonNull
    private final SharedPreferences preferences;

    SharedPrefsConfigStore(@NonNull SharedPreferences preferences) {
        this.preferences = Objects.requireNonNull(preferences);
    }

    @Override
    public final float getFloat(@NonNull String path, float defaultValue) {
        // If a key was stored with another type, SharedPreferences throws ClassCastException
        // instead of returning the default.
        return preferences.getFloat(path, defaultValue);
    }

    @Nullable
    @Override
    public final String getString(@NonNull String path, @Nullable String defaultValue) {
        return preferences.getString(path, defaultValue);
    }

    @Override
    public final int getInt(@NonNull String path, int defaultValue) {
        return preferences.getInt(path, defaultValue);
    }

    @Override
    public final long getLong(@NonNull String path, long defaultValue) {
        return preferences.getLong(path, defaultValue);
    }

    @Override
    public final boolean contains(@NonNull String path) {
        // Tells a stored value apart from a default returned by the getters, since a stored value
        // can equal the default.
        return preferences.contains(path);
    }

    @Override
    @NonNull
    public final ConfigStore.Editor edit() {
        // Each call opens a separate editor, so writes made through different editors are
        // independent until each one is applied.
        return new Editor(preferences);
    }

    final static class Editor implements ConfigStore.Editor {

        @NonNull
        private final SharedPreferences.Editor editor;

        /**
         * The lint suppression covers creating an editor without committing it here; the commit
         * happens in apply().
         */
        @SuppressLint("CommitPrefEdits")
        private Editor(@NonNull SharedPreferences preferences) {
            editor = Objects.requireNonNull(preferences).edit();
        }

        @Override
        public final void putFloat(@NonNull String path, float value) {
            editor.putFloat(path, value);
        }

        @Override
        public final void putString(@NonNull String path, @Nullable String value) {
            // A null value makes SharedPreferences remove the key instead of storing null.
            editor.putString(path, value);
        }

        @Override
        public final void putInt(@NonNull String path, int value) {
            editor.putInt(path, value);
        }

        @Override
        public final void putLong(@NonNull String path, long value) {
            editor.putLong(path, value);
        }

        @Override
        public final void apply() {
            // Updates the in-memory preferences at once and writes to disk in the background,
            // without reporting whether the write succeeded.
            editor.apply();
        }
    }
}
