package com.smaato.sdk.core.util.fi;

/**
 * Accepts two values.
 */
@FunctionalInterface
public interface BiConsumer<T, U> {
    void accept(T t, U u);
}
