package com.smaato.sdk.core;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.collections.Maps;

import java.util.Map;
import java.util.Set;

/**
 * Targeting key-value pairs that the publisher attaches to bid requests; a key may hold several
 * values.
 */
public final class KeyValuePairs {

    @NonNull
    private final Map<String, Set<String>> pairs;

    public KeyValuePairs(@NonNull Map<String, Set<String>> pairs) {
        this.pairs = Maps.toImmutableMap(Objects.requireNonNull(pairs));
    }

    /**
     * Every key with its values.
     */
    @NonNull
    public Map<String, Set<String>> getAllKeyValuePairs() {
        return pairs;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof KeyValuePairs && pairs.equals(((KeyValuePairs) o).pairs);
    }

    @Override
    public int hashCode() {
        return pairs.hashCode();
    }
}
