/*
 * Wraps a non-null id string and compares and hashes by that string alone, so two UbIds built from
 * the same string are the same key in UbCache's map.
 */
package com.smaato.sdk.ub;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;

/**
 * The id under which {@link UbCache} keeps an ad markup.
 */
public final class UbId {

    @NonNull
    private final String id;

    UbId(@NonNull String id) {
        this.id = Objects.requireNonNull(id);
    }

    @NonNull
    @Override
    public String toString() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof UbId && id.equals(((UbId) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
