package com.smaato.sdk.core.util.fi;

import androidx.annotation.Nullable;

/**
 * Supplies a value, or null.
 */
@FunctionalInterface
public interface NullableSupplier<T> {
    @Nullable
    T get();
}
