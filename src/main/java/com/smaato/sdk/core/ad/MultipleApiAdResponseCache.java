/*
 * Keeps cached ad responses per ad space id, each in its own thread-safe FIFO queue stored in a
 * concurrent map and created lazily on first access. Callers add entries with put, take the oldest
 * entry with get, or look one up by unique id without removing it. Capacity is never enforced when
 * adding; callers compare remainingCapacity against the configured cachingCapacity themselves.
 * They also call trim to drop expired entries.
 */
package com.smaato.sdk.core.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.config.ConfigurationRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class MultipleApiAdResponseCache {

    /**
     * Maps each ad space id to its queue. Entries are never removed from the map, so every id that
     * has been looked up keeps a queue, possibly an empty one.
     */
    @NonNull
    private final Map<String, Queue<AdResponseCacheEntry>> queuesByKey;

    @NonNull
    private final ConfigurationRepository configurationRepository;

    public MultipleApiAdResponseCache(@NonNull ConfigurationRepository configurationRepository) {
        this.configurationRepository = configurationRepository;
        queuesByKey = new ConcurrentHashMap<>();
    }

    /**
     * Removes and returns the oldest entry for the ad space, or null when its queue is empty.
     */
    @Nullable
    public final AdResponseCacheEntry get(@NonNull String adSpaceId) {
        return getQueue(adSpaceId).poll();
    }

    /**
     * Scans the queue from oldest to newest and returns the first entry whose uniqueId matches,
     * leaving it in the queue; null if none matches.
     */
    @Nullable
    public final AdResponseCacheEntry getById(@NonNull String adSpaceId, @NonNull String uniqueId) {
        Objects.requireNonNull(uniqueId);
        for (AdResponseCacheEntry adResponseCacheEntry : getQueue(adSpaceId)) {
            if (adResponseCacheEntry.uniqueId.equals(uniqueId)) {
                return adResponseCacheEntry;
            }
        }
        return null;
    }

    /**
     * ConcurrentLinkedQueue is unbounded, so offer returns true and the entry is added even past
     * cachingCapacity.
     */
    public final boolean put(@NonNull String adSpaceId, @NonNull AdResponseCacheEntry adResponseCacheEntry) {
        return getQueue(adSpaceId).offer(adResponseCacheEntry);
    }

    public final void remove(@NonNull String adSpaceId, @NonNull AdResponseCacheEntry adResponseCacheEntry) {
        // Uses the map directly rather than getQueue, so removing from an unknown ad space does
        // not create an empty queue.
        final Queue<AdResponseCacheEntry> queue = queuesByKey.get(adSpaceId);
        if (queue != null) {
            queue.remove(adResponseCacheEntry);
        }
    }

    @NonNull
    public final Collection<AdResponseCacheEntry> trim(@NonNull String adSpaceId) {
        final Queue<AdResponseCacheEntry> queue = getQueue(adSpaceId);
        final List<AdResponseCacheEntry> expired = new ArrayList<>();
        // Collects expired entries first and removes them afterwards, and returns them so the
        // caller can act on what was evicted.
        for (AdResponseCacheEntry adResponseCacheEntry : queue) {
            if (adResponseCacheEntry.apiAdResponse.getExpiration().isExpired()) {
                expired.add(adResponseCacheEntry);
            }
        }
        queue.removeAll(expired);
        return expired;
    }

    public final int remainingCapacity(@NonNull String adSpaceId) {
        final Queue<AdResponseCacheEntry> queue = getQueue(adSpaceId);
        // Can be negative. For example, a capacity of 3 with 5 queued entries gives -2.
        return configurationRepository.get().cachingCapacity - queue.size();
    }

    public final int perKeyCapacity() {
        return configurationRepository.get().cachingCapacity;
    }

    // Returns the queue for the key, creating it on first use.
    @NonNull
    private synchronized Queue<AdResponseCacheEntry> getQueue(@NonNull String adSpaceId) {
        // The method is synchronized so two threads asking for a new id cannot each create a queue
        // and have one overwrite the other, losing entries.
        Queue<AdResponseCacheEntry> queue = queuesByKey.get(adSpaceId);
        if (queue == null) {
            queue = new ConcurrentLinkedQueue<>();
            queuesByKey.put(adSpaceId, queue);
        }
        return queue;
    }
}
