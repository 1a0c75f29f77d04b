package com.smaato.sdk.core.di;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.fi.Consumer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Factories by type and optional name, from which a {@link DiConstructor} is made. A type and
 * name can be registered only once.
 */
public final class DiRegistry {

    final Map<List<Object>, Entry> entries = new HashMap<>();

    private DiRegistry() {
    }

    /**
     * Returns a new registry filled by the given initializer.
     */
    @NonNull
    public static DiRegistry of(@NonNull Consumer<DiRegistry> initializer) {
        DiRegistry registry = new DiRegistry();
        initializer.accept(registry);
        return registry;
    }

    /**
     * Adds every factory of the other registry, if there is one, and returns this registry.
     */
    @NonNull
    public DiRegistry addFrom(@Nullable DiRegistry other) {
        if (other != null) {
            for (Map.Entry<List<Object>, Entry> entry : other.entries.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    /**
     * Registers a factory called on every lookup of the type.
     */
    public <T> void registerFactory(@NonNull Class<T> type, @NonNull ClassFactory<T> factory) {
        put(key(null, type), new Entry(factory, false));
    }

    public <T> void registerFactory(@NonNull String name, @NonNull Class<T> type, @NonNull ClassFactory<T> factory) {
        put(key(name, type), new Entry(factory, false));
    }

    /**
     * Registers a factory called once per {@link DiConstructor}; its instance is shared.
     */
    public <T> void registerSingletonFactory(@NonNull Class<T> type, @NonNull ClassFactory<T> factory) {
        put(key(null, type), new Entry(factory, true));
    }

    public <T> void registerSingletonFactory(@NonNull String name, @NonNull Class<T> type, @NonNull ClassFactory<T> factory) {
        put(key(name, type), new Entry(factory, true));
    }

    @NonNull
    static List<Object> key(@Nullable String name, @NonNull Class<?> type) {
        return Arrays.asList(name, type);
    }

    private void put(@NonNull List<Object> key, @NonNull Entry entry) {
        if (entries.containsKey(key)) {
            throw new IllegalStateException("Already registered: " + describe(key));
        }
        entries.put(key, entry);
    }

    @NonNull
    static String describe(@NonNull List<Object> key) {
        return ((Class<?>) key.get(1)).getName() + (key.get(0) == null ? "" : " named \"" + key.get(0) + "\"");
    }

    static final class Entry {
        final ClassFactory<?> factory;
        final boolean singleton;

        Entry(@NonNull ClassFactory<?> factory, boolean singleton) {
            this.factory = factory;
            this.singleton = singleton;
        }
    }
}
