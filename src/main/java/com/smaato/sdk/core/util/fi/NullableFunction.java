package com.smaato.sdk.core.util.fi;

import androidx.annotation.Nullable;

/**
 * Maps a value to another, or to null.
 */
@FunctionalInterface
public interface NullableFunction<T, R> {
    @Nullable
    R apply(T t);
}
