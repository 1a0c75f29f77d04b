package com.smaato.sdk.core.di;

import androidx.annotation.NonNull;

/**
 * Makes an instance of a type, taking what it needs from the given constructor.
 */
@FunctionalInterface
public interface ClassFactory<T> {
    T get(@NonNull DiConstructor diConstructor);
}
