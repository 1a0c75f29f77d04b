package com.smaato.sdk.core.util.collections;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.fi.BiFunction;
import com.smaato.sdk.core.util.fi.Predicate;

/**
 * Iterable helpers.
 */
public final class Iterables {

    private Iterables() {
    }

    /**
     * The first item that matches the predicate, or null.
     */
    @Nullable
    public static <T> T filterFirst(@NonNull Iterable<T> items, @NonNull Predicate<T> predicate) {
        for (T item : items) {
            if (predicate.test(item)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Folds the items into the initial value: each step gets the item and the value so far and
     * returns the next value.
     */
    public static <T, R> R reduce(@NonNull Iterable<T> items, R initial, @NonNull BiFunction<T, R, R> function) {
        R result = initial;
        for (T item : items) {
            result = function.apply(item, result);
        }
        return result;
    }
}
