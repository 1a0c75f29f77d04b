/*
 * Groups the three sources ConfigurationProvider reads from: persisted storage, an in-memory map
 * keyed by publisher id, and a fallback configuration.
 */
package com.smaato.sdk.ub.config;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;

import java.util.Collections;
import java.util.Map;

final class ConfigurationRepository {

    @NonNull
    final ConfigurationStorage configurationStorage;
    @NonNull
    final Map<String, Configuration> configurationCache;
    @NonNull
    final Configuration defaultConfiguration;

    ConfigurationRepository(@NonNull ConfigurationStorage configurationStorage,
                            @NonNull Map<String, Configuration> configurationCache,
                            @NonNull Configuration defaultConfiguration) {
        // Wrapped because the fetch listener writes from an io thread while getConfiguration reads
        // from callers. Access through the original map reference bypasses this lock.
        this.configurationCache = Collections.synchronizedMap(Objects.requireNonNull(configurationCache));
        this.configurationStorage = Objects.requireNonNull(configurationStorage);
        this.defaultConfiguration = Objects.requireNonNull(defaultConfiguration);
    }
}
