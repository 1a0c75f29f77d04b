/*
 * Checked exception that carries a ConfigError code alongside the message and optional cause, so
 * callers of ConfigLoader can branch on the failure category via getCode.
 */
package com.smaato.sdk.ub.config;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;

final class ConfigException extends Exception {

    @NonNull
    private final ConfigError code;

    ConfigException(@NonNull ConfigError code, @NonNull String description) {
        super(description);
        // The code is mandatory and is rejected at construction, so getCode never returns null.
        this.code = Objects.requireNonNull(code);
    }

    ConfigException(@NonNull ConfigError code,
                           @NonNull String description,
                           @NonNull Throwable cause) {
        super(description, cause);
        this.code = Objects.requireNonNull(code);
    }

    @NonNull
    final ConfigError getCode() {
        return code;
    }
}
