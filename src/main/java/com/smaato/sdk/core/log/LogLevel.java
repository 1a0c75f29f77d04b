package com.smaato.sdk.core.log;

/**
 * The lowest level the SDK logs at, from the most to the least verbose.
 */
public enum LogLevel {
    DEBUG,
    INFO,
    ERROR
}
