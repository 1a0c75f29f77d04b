/*
 * Failure kinds of a configuration load, each mapped to its own report.
 */
package com.smaato.sdk.ub.config;

public enum Error {
    CONFIG_CANNOT_PARSE,
    CONFIG_SERVER_UNAVAILABLE,
    CONFIG_BAD_SERVER_SETTINGS
}
