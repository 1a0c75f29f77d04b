package com.smaato.sdk.core.util.collections;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.fi.NullableFunction;
import com.smaato.sdk.core.util.fi.Predicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * List helpers.
 */
public final class Lists {

    private Lists() {
    }

    /**
     * An unmodifiable list of the given items.
     */
    @SafeVarargs
    @NonNull
    public static <T> List<T> of(@NonNull T... items) {
        return Collections.unmodifiableList(new ArrayList<>(Arrays.asList(items)));
    }

    /**
     * An unmodifiable list of the given items.
     */
    @SafeVarargs
    @NonNull
    public static <T> List<T> toImmutableListOf(@NonNull T... items) {
        return of(items);
    }

    /**
     * An unmodifiable copy of the collection; empty for null.
     */
    @NonNull
    public static <T> List<T> toImmutableList(@Nullable Collection<? extends T> collection) {
        return collection == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<T>(collection));
    }

    /**
     * The function's results for the items, in order (null results included).
     */
    @NonNull
    public static <T, R> List<R> map(@NonNull Collection<T> items, @NonNull NullableFunction<T, R> function) {
        final List<R> result = new ArrayList<>(items.size());
        for (T item : items) {
            result.add(function.apply(item));
        }
        return result;
    }

    /**
     * True when an item matches the predicate.
     */
    public static <T> boolean any(@NonNull Collection<T> items, @NonNull Predicate<T> predicate) {
        for (T item : items) {
            if (predicate.test(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first item that matches the predicate, or null.
     */
    @Nullable
    public static <T> T filterFirst(@NonNull Collection<T> items, @NonNull Predicate<T> predicate) {
        return Iterables.filterFirst(items, predicate);
    }
}
