package com.smaato.sdk.core.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.core.util.fi.Function;

import java.util.Arrays;

/**
 * Null checks and null-safe calls.
 */
public final class Objects {

    private Objects() {
    }

    /**
     * Returns the value, or throws a NullPointerException if it is null.
     */
    @NonNull
    public static <T> T requireNonNull(@Nullable T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    /**
     * Returns the value, or throws a NullPointerException with the given message if it is null.
     */
    @NonNull
    public static <T> T requireNonNull(@Nullable T value, @Nullable String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    /**
     * Passes the value to the consumer only when it is not null.
     */
    public static <T> void onNotNull(@Nullable T value, @NonNull Consumer<T> consumer) {
        if (value != null) {
            consumer.accept(value);
        }
    }

    /**
     * Applies the function to the value, or gives null when the value is null.
     */
    @Nullable
    public static <T, R> R transformOrNull(@Nullable T value, @NonNull Function<T, R> function) {
        return value == null ? null : function.apply(value);
    }

    /**
     * Hash code of the given values, as {@link Arrays#hashCode(Object[])}.
     */
    public static int hash(@Nullable Object... values) {
        return Arrays.hashCode(values);
    }
}
