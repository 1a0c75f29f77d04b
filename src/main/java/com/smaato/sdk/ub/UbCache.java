/*
 * Stores ad markups in a concurrent map, each under a fresh random UUID wrapped as a UbId.
 */
package com.smaato.sdk.ub;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps bids' creatives under ids of their own.
 */
public final class UbCache {

    @NonNull
    private final Map<UbId, AdMarkup> entries = new ConcurrentHashMap<>();

    @NonNull
    public UbId put(@NonNull AdMarkup adMarkup) {
        // A new id is made on every call, so the same markup put twice gets two entries.
        final UbId id = new UbId(UUID.randomUUID().toString());
        entries.put(id, adMarkup);
        return id;
    }
}
