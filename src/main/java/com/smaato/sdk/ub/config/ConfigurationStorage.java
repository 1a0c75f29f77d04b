/*
 * Loads a publisher's configuration from the key-value persistence that ConfigurationProvider
 * writes to. It delegates parsing and the time-dependent handling to Configuration.create.
 */
package com.smaato.sdk.ub.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.CurrentTimeProvider;
import com.smaato.sdk.core.util.Objects;

final class ConfigurationStorage {

    @NonNull
    private final CurrentTimeProvider currentTimeProvider;
    @NonNull
    final KeyValuePersistence prefs;

    ConfigurationStorage(@NonNull CurrentTimeProvider currentTimeProvider,
                         @NonNull KeyValuePersistence prefs) {
        this.currentTimeProvider = Objects.requireNonNull(currentTimeProvider);
        this.prefs = Objects.requireNonNull(prefs);
    }

    @Nullable
    final Configuration load(@NonNull String publisherId) {
        return Configuration.create(currentTimeProvider, prefs, publisherId);
    }
}
