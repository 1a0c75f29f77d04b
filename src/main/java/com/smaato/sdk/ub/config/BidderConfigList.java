/*
 * Holds an immutable set of bidder configurations and converts it to and from two sources: a JSON
 * array from the server and flat key/value entries in a ConfigStore. writeTo stores a count under
 * the base path and each bidder under path.index.name and path.index.bidAdjustment, and the
 * store-reading Builder reads that same layout back. The Builder collects per-bidder builders, and
 * build() turns them into BidderConfig values, falling back to one default bidder when none
 * result.
 */
package com.smaato.sdk.ub.config;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.collections.Sets;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class BidderConfigList {

    @NonNull
    final Set<BidderConfig> bidders;

    BidderConfigList(@NonNull Set<BidderConfig> bidders) {
        this.bidders = Sets.toImmutableSet(bidders);
    }

    final void writeTo(@NonNull ConfigStore.Editor editor,
                              @NonNull String configPath) {
        editor.putInt(configPath, this.bidders.size());
        int i = 0;
        for (final BidderConfig bidder : this.bidders) {
            // Example: configPath "cfg.bidders" with two bidders writes count 2 at "cfg.bidders",
            // then "cfg.bidders.0.name", "cfg.bidders.0.bidAdjustment", "cfg.bidders.1.name" and
            // so on; indexes follow the set's iteration order, so which bidder gets index 0 is not
            // fixed.
            final String bidderPath = configPath + "." + Integer.toString(i++);
            editor.putString(bidderPath + ".name", bidder.name);
            editor.putFloat(bidderPath + ".bidAdjustment", bidder.bidAdjustment);
        }
    }

    final static class Builder {

        @NonNull
        private Set<BidderConfig.Builder> entries;

        Builder() {
            // The default builder starts with a single default bidder; the immutable singleton is
            // fine because entries is only read after construction.
            this.entries = Collections.singleton(new BidderConfig.Builder());
        }

        Builder(@NonNull JSONArray bidderJArray) {
            final int count = bidderJArray.length();
            this.entries = new HashSet<>(count);

            for (int i = 0; i < count; i++) {
                final JSONObject bidderJson = bidderJArray.optJSONObject(i);
                // Elements that are not JSON objects are skipped, so an array like [obj, 5, obj]
                // yields two entries.
                if (bidderJson != null) {
                    entries.add(new BidderConfig.Builder(bidderJson));
                }
            }
        }

        Builder(@NonNull ConfigStore store,
                       @NonNull String configPath) {
            // A missing count key reads as 0, which leaves entries empty so that build() supplies
            // the default bidder.
            final int bidderCount = store.getInt(configPath, 0);
            this.entries = new HashSet<>(bidderCount);
            for (int i = 0; i < bidderCount; i++) {
                final String bidderPath = configPath + "." + Integer.toString(i);
                entries.add(new BidderConfig.Builder(store, bidderPath));
            }
        }

        @NonNull
        final BidderConfigList build() {
            final Set<BidderConfig> bidders = new HashSet<>(this.entries.size());
            for (BidderConfig.Builder entry : this.entries) {
                bidders.add(entry.build());
            }
            // Guarantees the built list never has zero bidders.
            if (bidders.isEmpty()) {
                bidders.add(new BidderConfig.Builder().build());
            }
            return new BidderConfigList(bidders);
        }
    }
}
