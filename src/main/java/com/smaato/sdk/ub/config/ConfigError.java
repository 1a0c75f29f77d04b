package com.smaato.sdk.ub.config;

/**
 * Why an ad unit config could not be loaded.
 */
enum ConfigError {
    CONFIG_CANNOT_PARSE,
    CONFIG_SERVER_UNAVAILABLE,
    CONFIG_BAD_SERVER_SETTINGS
}
