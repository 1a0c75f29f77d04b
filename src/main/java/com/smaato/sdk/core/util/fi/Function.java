package com.smaato.sdk.core.util.fi;

/**
 * Maps a value to another.
 */
@FunctionalInterface
public interface Function<T, R> {
    R apply(T t);
}
