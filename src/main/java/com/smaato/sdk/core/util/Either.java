/*
 * Immutable container built only through the two factories, which reject null, so exactly one of
 * left() and right() is non-null; callers tell the case by which accessor returns a value.
 */
package com.smaato.sdk.core.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Holds either a left value or a right value; the other side is null.
 */
public final class Either<L, R> {

    @Nullable
    private final L left;
    @Nullable
    private final R right;

    /**
     * Private so that no instance has both sides set or neither.
     */
    private Either(@Nullable L left, @Nullable R right) {
        this.left = left;
        this.right = right;
    }

    @NonNull
    public static <L, R> Either<L, R> left(@NonNull L left) {
        return new Either<>(Objects.requireNonNull(left), null);
    }

    @NonNull
    public static <L, R> Either<L, R> right(@NonNull R right) {
        return new Either<>(null, Objects.requireNonNull(right));
    }

    @Nullable
    public L left() {
        return left;
    }

    @Nullable
    public R right() {
        return right;
    }
}
