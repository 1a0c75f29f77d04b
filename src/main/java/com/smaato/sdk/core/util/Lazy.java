/*
 * Holds a value built on demand by the supplier given to of(); get() builds it once and returns
 * the same instance afterwards.
 */
package com.smaato.sdk.core.util;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.fi.Supplier;

/**
 * A value created by its supplier on the first {@link #get()} call, then kept. Thread-safe.
 */
public final class Lazy<T> {

    @NonNull
    private final Supplier<T> supplier;
    private volatile T value;

    private Lazy(@NonNull Supplier<T> supplier) {
        this.supplier = supplier;
    }

    @NonNull
    public static <T> Lazy<T> of(@NonNull Supplier<T> supplier) {
        return new Lazy<>(Objects.requireNonNull(supplier));
    }

    public T get() {
        // Double-checked locking: the volatile field lets later calls skip the lock, and the
        // second read inside the lock stops two threads from both calling the supplier. A null
        // result is not kept, so the supplier runs again on the next call.
        T result = value;
        if (result == null) {
            synchronized (this) {
                result = value;
                if (result == null) {
                    value = result = supplier.get();
                }
            }
        }
        return result;
    }
}
