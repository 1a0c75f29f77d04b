package com.smaato.sdk.core.util.collections;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Set helpers. The sets keep the order in which items are given.
 */
public final class Sets {

    private Sets() {
    }

    /**
     * A new set of the given items.
     */
    @SafeVarargs
    @NonNull
    public static <T> Set<T> of(@NonNull T... items) {
        return toSet(Arrays.asList(items));
    }

    /**
     * A new set of the collection's items.
     */
    @NonNull
    public static <T> Set<T> toSet(@NonNull Collection<? extends T> collection) {
        return new LinkedHashSet<T>(collection);
    }

    /**
     * An unmodifiable copy of the collection as a set; empty for null.
     */
    @NonNull
    public static <T> Set<T> toImmutableSet(@Nullable Collection<? extends T> collection) {
        return collection == null ? Collections.emptySet() : Collections.unmodifiableSet(toSet(collection));
    }
}
