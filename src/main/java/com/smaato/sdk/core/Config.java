/*
 * Immutable SDK settings. ConfigBuilder collects them with chained setters, and build copies the
 * current values into a new Config, so one builder can make several configs and later setter calls
 * do not change those already built.
 */
package com.smaato.sdk.core;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.log.LogLevel;

/**
 * Settings for {@link SmaatoSdk#init}. Made by {@link #builder()}: logging is on at
 * {@link LogLevel#INFO}, and plain http is allowed, unless set otherwise.
 */
public final class Config {

    private final boolean loggingEnabled;
    @NonNull
    private final LogLevel logLevel;
    private final boolean httpsOnly;

    /**
     * Copies each value, so this Config does not follow later changes to the builder.
     */
    private Config(@NonNull ConfigBuilder builder) {
        loggingEnabled = builder.loggingEnabled;
        logLevel = builder.logLevel;
        httpsOnly = builder.httpsOnly;
    }

    @NonNull
    public static ConfigBuilder builder() {
        return new ConfigBuilder();
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    @NonNull
    public LogLevel getLogLevel() {
        return logLevel;
    }

    /**
     * Whether the SDK refuses plain http requests.
     */
    public boolean isHttpsOnly() {
        return httpsOnly;
    }

    public static final class ConfigBuilder {

        private boolean loggingEnabled = true;
        @NonNull
        private LogLevel logLevel = LogLevel.INFO;
        private boolean httpsOnly;

        /**
         * Private, so builder() is the only way to get one.
         */
        private ConfigBuilder() {
        }

        @NonNull
        public ConfigBuilder enableLogging(boolean loggingEnabled) {
            // Turning logging off keeps the chosen level stored; both values are handed to the log
            // layer's registry at SmaatoSdk.init.
            this.loggingEnabled = loggingEnabled;
            return this;
        }

        /**
         * The lowest level logged.
         */
        @NonNull
        public ConfigBuilder setLogLevel(@NonNull LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        @NonNull
        public ConfigBuilder setHttpsOnly(boolean httpsOnly) {
            // Read at SmaatoSdk.init and passed to the network layer's registry.
            this.httpsOnly = httpsOnly;
            return this;
        }

        @NonNull
        public Config build() {
            return new Config(this);
        }
    }
}
