/*
 * Caches ad response entries by string key in a map guarded by the instance lock. Save and remove
 * first purge entries whose response has expired, while load does not, so an expired entry can
 * still be returned until the next save or remove.
 */
package com.smaato.sdk.core.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.collections.Maps;

import java.util.HashMap;
import java.util.Map;

public final class ApiAdResponseCache {
    @NonNull private Map<String, AdResponseCacheEntry> entries = new HashMap<>();

    ApiAdResponseCache() {}

    public final void save(@NonNull String key, @NonNull AdResponseCacheEntry entry) {
        removeExpired();

        synchronized (this) {
            entries.put(key, entry);
        }
    }

    @Nullable
    public final AdResponseCacheEntry load(@NonNull String key) {
        synchronized (this) {
            return entries.get(key);
        }
    }

    public final void remove(@NonNull String key) {
        removeExpired();

        synchronized (this) {
            entries.remove(key);
        }
    }

    @Nullable
    public final AdResponseCacheEntry getById(@NonNull String key, @NonNull String uniqueId) {
        final AdResponseCacheEntry entry = load(key);
        // Returns null both when nothing is stored under the key and when the stored entry carries
        // a different unique id.
        return entry != null && entry.uniqueId.equals(uniqueId) ? entry : null;
    }

    private void removeExpired() {
        synchronized (this) {
            // Reassigns the field to the filtered result, keeping only entries whose response has
            // not expired.
            entries = Maps.filter(entries, entry -> !entry.apiAdResponse.getExpiration().isExpired());
        }
    }
}
