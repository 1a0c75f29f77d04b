package com.smaato.sdk.core.config;

import androidx.annotation.NonNull;

/**
 * Gives the current {@link Configuration}: the defaults, as nothing changes them yet.
 */
public class ConfigurationRepository {

    static final int DEFAULT_CACHING_CAPACITY = 3;

    @NonNull
    private final Configuration configuration = new Configuration(DEFAULT_CACHING_CAPACITY);

    @NonNull
    public Configuration get() {
        return configuration;
    }
}
