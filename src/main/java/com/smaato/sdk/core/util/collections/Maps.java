package com.smaato.sdk.core.util.collections;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.fi.Function;
import com.smaato.sdk.core.util.fi.Predicate;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map helpers.
 */
public final class Maps {

    private Maps() {
    }

    /**
     * An unmodifiable copy of the map, in its iteration order.
     */
    @NonNull
    public static <K, V> Map<K, V> toImmutableMap(@NonNull Map<K, V> map) {
        return Collections.unmodifiableMap(new LinkedHashMap<>(map));
    }

    /**
     * An unmodifiable map of the entries, in order; a repeated key keeps its last value.
     */
    @SafeVarargs
    @NonNull
    public static <K, V> Map<K, V> mapOf(@NonNull Map.Entry<K, V>... entries) {
        final Map<K, V> map = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry : entries) {
            map.put(entry.getKey(), entry.getValue());
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     * An immutable entry.
     */
    @NonNull
    public static <K, V> Map.Entry<K, V> entryOf(@Nullable K key, @Nullable V value) {
        return new AbstractMap.SimpleImmutableEntry<>(key, value);
    }

    /**
     * A new map with one entry per item: key and value are computed from the item; a repeated
     * key keeps the last item's value.
     */
    @NonNull
    public static <T, K, V> Map<K, V> toMap(@NonNull Collection<T> items,
                                            @NonNull Function<T, K> keyFunction,
                                            @NonNull Function<T, V> valueFunction) {
        final Map<K, V> map = new LinkedHashMap<>();
        for (T item : items) {
            map.put(keyFunction.apply(item), valueFunction.apply(item));
        }
        return map;
    }

    /**
     * The first entry whose value matches the predicate, or null.
     */
    @Nullable
    public static <K, V> Map.Entry<K, V> firstMatchedEntry(@NonNull Map<K, V> map, @NonNull Predicate<V> predicate) {
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (predicate.test(entry.getValue())) {
                return entry;
            }
        }
        return null;
    }

    /**
     * A new, modifiable map of the entries whose value matches the predicate.
     */
    @NonNull
    public static <K, V> Map<K, V> filter(@NonNull Map<K, V> map, @NonNull Predicate<V> predicate) {
        final Map<K, V> result = new HashMap<>();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (predicate.test(entry.getValue())) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }
}
