package com.smaato.sdk.ub.config;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;

/**
 * The prebid settings of publishers: fetched from the configuration server (after a look at the
 * publisher's DNS record) and kept, with defaults until they have come.
 */
public final class PrebidConfigRepository {

    @NonNull
    private final ConfigurationProvider configurationProvider;

    PrebidConfigRepository(@NonNull ConfigurationProvider configurationProvider) {
        this.configurationProvider = Objects.requireNonNull(configurationProvider);
    }

    /**
     * Starts fetching the publisher's configuration in the background.
     */
    public void fetchConfig(@NonNull String publisherId) {
        configurationProvider.fetchConfiguration(publisherId);
    }

    @NonNull
    public AdUnitConfig getAdUnitConfig(@NonNull String publisherId) {
        return new AdUnitConfig(configurationProvider.getConfiguration(publisherId));
    }
}
