/*
 * Caches ad presenters per ad space id and hands them out on request, with capacity read from the
 * configuration on every call. A presenter handed out stays among its ad space's entries until
 * trim removes entries ready for removal. So the refill in get can hand the same presenter out
 * again while its entry is still available, and capacity counts all entries, not just those
 * queued.
 */
package com.smaato.sdk.core.repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.config.ConfigurationRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Each ad space holds all cached entries, bounded by the configured capacity, plus a queue of
 * those ready to hand out. Thread safety comes from the concurrent collections and from creating
 * each ad space's holder under this instance's lock.
 */
public final class MultipleAdPresenterCache implements AdPresenterCache {

    @NonNull
    private final ConfigurationRepository configRepository;

    @NonNull
    private final Map<String, CacheHolder> holdersByAdSpaceId;

    public MultipleAdPresenterCache(@NonNull ConfigurationRepository configRepository) {
        this.configRepository = configRepository;
        this.holdersByAdSpaceId = new ConcurrentHashMap<>();
    }

    @Nullable
    @Override
    public AdPresenter get(@NonNull String adSpaceId) {
        final CacheHolder holder = getOrCreateHolder(adSpaceId);
        CacheEntry entry = holder.availableEntries.poll();
        // Skips queued entries that are no longer available; they leave the queue but stay in
        // entries until trim.
        while (entry != null && !entry.isAvailable()) {
            entry = holder.availableEntries.poll();
        }
        if (entry == null) {
            // refill the available queue with entries that can be handed out again
            for (CacheEntry e : holder.entries) {
                if (e.isAvailable()) {
                    holder.availableEntries.offer(e);
                }
            }
            // Polled from the refilled queue; null when no entry in this ad space is available.
            entry = holder.availableEntries.poll();
        }
        if (entry != null) {
            return entry.getPresenter();
        }
        return null;
    }

    @Override
    public boolean put(@NonNull String adSpaceId, @NonNull AdPresenter adPresenter) {
        final CacheHolder holder = getOrCreateHolder(adSpaceId);
        final int capacity = configRepository.get().cachingCapacity;
        // Invalid presenters are refused, and so is any put once the ad space holds as many
        // entries as its capacity, e.g. 2 of 2, returning false.
        if (adPresenter.isValid() && (holder.entries.size() < capacity)) {
            final CacheEntry entry = new CacheEntry(adPresenter);
            if (holder.entries.offer(entry)) {
                // The new entry goes into both queues, so it counts against capacity and can be
                // handed out by the next get.
                return holder.availableEntries.offer(entry);
            }
        }
        return false;
    }

    @Override
    public void trim(@NonNull String adSpaceId) {
        final CacheHolder holder = holdersByAdSpaceId.get(adSpaceId);
        if (holder != null) {
            // Entries are gathered first and removed afterwards, and each is taken out of both
            // queues so none stays available after leaving the cache.
            final List<CacheEntry> entriesToBeRemoved = new ArrayList<>();
            for (CacheEntry entry : holder.entries) {
                if (entry.isReadyToBeRemoved()) {
                    entriesToBeRemoved.add(entry);
                }
            }
            for (CacheEntry entry : entriesToBeRemoved) {
                holder.entries.remove(entry);
                holder.availableEntries.remove(entry);
            }
        }
    }

    @Override
    public int remainingCapacity(@NonNull String adSpaceId) {
        // Also creates an empty holder for an unseen ad space, which then reports the full
        // capacity.
        final CacheHolder holder = getOrCreateHolder(adSpaceId);
        final int capacity = configRepository.get().cachingCapacity;
        return capacity - holder.entries.size();
    }

    @Override
    public int perKeyCapacity() {
        return configRepository.get().cachingCapacity;
    }

    /**
     * Synchronized so that two threads asking for the same new ad space id share one holder
     * instead of each storing its own.
     */
    private synchronized CacheHolder getOrCreateHolder(@NonNull String adSpaceId) {
        CacheHolder holder = holdersByAdSpaceId.get(adSpaceId);
        if (holder == null) {
            holder = new CacheHolder();
            holdersByAdSpaceId.put(adSpaceId, holder);
        }
        return holder;
    }

    private static class CacheHolder {
        @NonNull
        final Queue<CacheEntry> entries = new ConcurrentLinkedQueue<>();

        @NonNull
        final Queue<CacheEntry> availableEntries = new ConcurrentLinkedQueue<>();
    }
}
