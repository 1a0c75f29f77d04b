/*
 * Keeps cached ad responses in a list per ad space id and hands each one out once, removing it
 * when a lookup by unique id finds it. All three methods are synchronized on this instance, which
 * guards the plain ArrayLists inside the concurrent map; capacity is read from the current
 * configuration on each call.
 */
package com.smaato.sdk.core.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.config.ConfigurationRepository;
import com.smaato.sdk.core.util.collections.Iterables;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MultipleResponseCache implements ResponseCache {

    @NonNull
    private final ConfigurationRepository configRepository;

    @NonNull
    private final Map<String, List<ResponseCacheItem>> responsesBySpaceId;

    public MultipleResponseCache(@NonNull ConfigurationRepository configRepository) {
        this.configRepository = configRepository;
        this.responsesBySpaceId = new ConcurrentHashMap<>();
    }

    @Nullable
    @Override
    public synchronized ResponseCacheItem getResponseForAdSpaceId(@NonNull String adSpaceId, @NonNull String uniqueId) {
        List<ResponseCacheItem> cacheItems = responsesBySpaceId.get(adSpaceId);
        // No item was ever saved for this ad space.
        if (cacheItems == null) {
            return null;
        }

        ResponseCacheItem matchingCacheItem = Iterables.filterFirst(cacheItems,
                responseCacheItem -> responseCacheItem.uniqueId().equals(uniqueId));
        if (matchingCacheItem == null) {
            return null;
        }

        // Removing the item is what keeps a second lookup with the same id from returning it
        // again.
        cacheItems.remove(matchingCacheItem);
        return matchingCacheItem;
    }

    @Override
    public synchronized void saveResponse(@NonNull ResponseCacheItem responseCacheItem) {
        String adSpaceId = responseCacheItem.adSpaceId();
        List<ResponseCacheItem> cacheItems = responsesBySpaceId.get(adSpaceId);
        if (cacheItems == null) {
            cacheItems = new ArrayList<>();
            responsesBySpaceId.put(adSpaceId, cacheItems);
        }
        cacheItems.add(responseCacheItem);
    }

    @Override
    public synchronized int remainingCapacity(@NonNull String adSpaceId) {
        int maxCapacity = configRepository.get().cachingCapacity;
        List<ResponseCacheItem> cacheItems = responsesBySpaceId.get(adSpaceId);
        if (cacheItems == null) {
            return maxCapacity;
        } else {
            // A list emptied by lookups stays in the map and counts as zero items; e.g. capacity 5
            // with 2 stored items leaves 3.
            return maxCapacity - cacheItems.size();
        }
    }
}
