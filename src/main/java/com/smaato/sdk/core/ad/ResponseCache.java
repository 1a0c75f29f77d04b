package com.smaato.sdk.core.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * saveResponse returns nothing, so callers learn whether there is room only from
 * remainingCapacity.
 */
public interface ResponseCache {

    /**
     * Returns a cached response for the given adSpaceId, if any. The returned responses must be
     * unique; i.e. a response instance will not be returned a second time on any subsequent calls.
     * @param adSpaceId   target adspaceId
     * @param uniqueId    id that will be used to identify response instances
     */
    @Nullable
    ResponseCacheItem getResponseForAdSpaceId(@NonNull String adSpaceId, @NonNull String uniqueId);

    /**
     * Adds a {@link ResponseCacheItem} to the cache
     * @param responseCacheItem   response to cache
     */
    void saveResponse(@NonNull ResponseCacheItem responseCacheItem);

    /**
     * Returns the remaining capacity the cache has in the target adspaceId
     * @param adSpaceId   target adspaceId
     */
    int remainingCapacity(@NonNull String adSpaceId);
}
