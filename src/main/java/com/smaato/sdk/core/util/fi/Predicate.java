package com.smaato.sdk.core.util.fi;

/**
 * Tests a value.
 */
@FunctionalInterface
public interface Predicate<T> {
    boolean test(T t);
}
