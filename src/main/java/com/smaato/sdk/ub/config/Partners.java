/*
 * Holds the configuration's partners as a set, built from a JSON array or from stored keys and
 * written back to stored keys by toPrefs. Both the writing and the reading of stored keys use the
 * same layout, so partners written by toPrefs can be rebuilt with the persistence Builder.
 */
package com.smaato.sdk.ub.config;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.collections.Sets;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The partners of a configuration. JSON: [{"name": "SMAATO", "bidAdjustment": 80}, ...]; stored
 * as the count under the key and each partner under key.N.name and key.N.bidAdjustment.
 */
final class Partners {

    @NonNull
    final Set<Partner> items;

    Partners(@NonNull Set<Partner> items) {
        this.items = Sets.toImmutableSet(items);
    }

    /**
     * Example with key "partners" and two partners: "partners"=2, then "partners.0.name",
     * "partners.0.bidAdjustment", "partners.1.name" and "partners.1.bidAdjustment". The index
     * advances only after the bidAdjustment key is built, so both keys of a partner share it; the
     * order follows the set's iteration.
     */
    void toPrefs(@NonNull KeyValuePersistence.Editor editor, @NonNull String key) {
        editor.putInt(key, items.size());
        int i = 0;
        for (Partner partner : items) {
            editor.putString(key + "." + i + ".name", partner.name);
            editor.putDouble(key + "." + i++ + ".bidAdjustment", partner.getBidAdjustment());
        }
    }

    static final class Builder {

        /**
         * A set, so a partner repeated with the same name and adjustment is kept once; the same
         * name with another adjustment counts as a second partner.
         */
        @NonNull
        private final Set<Partner> items = new HashSet<>();

        Builder() {
        }

        /**
         * Elements without a name are skipped; a missing adjustment counts as 100.
         */
        Builder(@NonNull JSONArray partners) {
            for (int i = 0; i < partners.length(); i++) {
                final JSONObject partner = partners.optJSONObject(i);
                if (partner != null && partner.optString("name", null) != null) {
                    items.add(new Partner(partner.optString("name"), partner.optDouble("bidAdjustment", 100)));
                }
            }
        }

        Builder(@NonNull KeyValuePersistence persistence, @NonNull String key) {
            // A missing count reads as 0 and yields no partners; an index without a stored name is
            // skipped.
            final int count = persistence.getInt(key, 0);
            for (int i = 0; i < count; i++) {
                final String name = persistence.getString(key + "." + i + ".name", null);
                if (name != null) {
                    items.add(new Partner(name, persistence.getDouble(key + "." + i + ".bidAdjustment", 100)));
                }
            }
        }

        @NonNull
        Partners build() {
            return new Partners(items);
        }
    }
}
