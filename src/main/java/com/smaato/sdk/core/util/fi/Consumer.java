package com.smaato.sdk.core.util.fi;

/**
 * Accepts a value.
 */
@FunctionalInterface
public interface Consumer<T> {
    void accept(T t);
}
