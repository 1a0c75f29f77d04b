package com.smaato.sdk.core.util.fi;

/**
 * Supplies a value.
 */
@FunctionalInterface
public interface Supplier<T> {
    T get();
}
