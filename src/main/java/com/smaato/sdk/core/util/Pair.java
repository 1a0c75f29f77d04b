/*
 * Immutable holder of two values, either of which may be null; of() is the only way to create one,
 * and the public fields and the accessors return the same values.
 */
package com.smaato.sdk.core.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Two values, reachable as fields or through accessors.
 */
public final class Pair<F, S> {

    @Nullable
    public final F first;
    @Nullable
    public final S second;

    private Pair(@Nullable F first, @Nullable S second) {
        this.first = first;
        this.second = second;
    }

    @NonNull
    public static <F, S> Pair<F, S> of(@Nullable F first, @Nullable S second) {
        return new Pair<>(first, second);
    }

    @Nullable
    public F first() {
        return first;
    }

    @Nullable
    public S second() {
        return second;
    }
}
