package com.smaato.sdk.core.config;

/**
 * Settings of the SDK core.
 */
public final class Configuration {

    /**
     * How many ads or responses may be cached per ad space.
     */
    public final int cachingCapacity;

    public Configuration(int cachingCapacity) {
        this.cachingCapacity = cachingCapacity;
    }
}
