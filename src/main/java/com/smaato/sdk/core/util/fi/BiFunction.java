package com.smaato.sdk.core.util.fi;

/**
 * Maps two values to a third.
 */
@FunctionalInterface
public interface BiFunction<T, U, R> {
    R apply(T t, U u);
}
