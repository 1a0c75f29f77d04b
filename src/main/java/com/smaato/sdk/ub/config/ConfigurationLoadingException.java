/*
 * Checked exception that carries an Error code with its message and forms the failure side of a
 * configuration loading result; both constructors reject a null code.
 */
package com.smaato.sdk.ub.config;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;

final class ConfigurationLoadingException extends Exception {

    @NonNull
    final Error error;

    ConfigurationLoadingException(@NonNull Error errorCode, @NonNull String message) {
        super(message);
        this.error = Objects.requireNonNull(errorCode);
    }

    ConfigurationLoadingException(@NonNull Error errorCode, @NonNull String message, @NonNull Throwable cause) {
        super(message, cause);
        this.error = Objects.requireNonNull(errorCode);
    }
}
