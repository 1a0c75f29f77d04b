package com.smaato.sdk.core.di;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gives instances from the factories of a {@link DiRegistry}; a singleton factory is called once
 * per constructor.
 */
public final class DiConstructor {

    private final Map<List<Object>, DiRegistry.Entry> entries;
    private final Map<List<Object>, Object> singletons = new HashMap<>();

    private DiConstructor(@NonNull DiRegistry registry) {
        entries = new HashMap<>(registry.entries);
    }

    /**
     * Makes a constructor from what the registry holds now.
     */
    @NonNull
    public static DiConstructor create(@NonNull DiRegistry registry) {
        return new DiConstructor(registry);
    }

    /**
     * @throws IllegalStateException if nothing is registered for the type without a name
     */
    @NonNull
    public <T> T get(@NonNull Class<T> type) {
        return get(null, type);
    }

    /**
     * @throws IllegalStateException if nothing is registered for the type under the name
     */
    @NonNull
    public <T> T get(@Nullable String name, @NonNull Class<T> type) {
        T instance = getOrNull(name, type);
        if (instance == null) {
            throw new IllegalStateException("Nothing registered for " + DiRegistry.describe(DiRegistry.key(name, type)));
        }
        return instance;
    }

    /**
     * Like {@link #get(String, Class)}, but returns null if nothing is registered for the type
     * under the name (or if its factory returns null).
     */
    @Nullable
    public <T> T getOrNull(@Nullable String name, @NonNull Class<T> type) {
        List<Object> key = DiRegistry.key(name, type);
        DiRegistry.Entry entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        if (!entry.singleton) {
            return type.cast(entry.factory.get(this));
        }
        // Reentrant: a singleton's factory may look up other singletons on the same thread.
        synchronized (singletons) {
            Object instance = singletons.get(key);
            if (instance == null) {
                instance = entry.factory.get(this);
                singletons.put(key, instance);
            }
            return type.cast(instance);
        }
    }
}
