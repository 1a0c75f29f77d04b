package com.smaato.sdk.ub.config;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;

import org.json.JSONObject;

/**
 * A bidder of an ad unit: its name and the percentage of its bids that counts.
 */
public final class BidderConfig {

    @NonNull
    public final String name;
    /**
     * The percentage of a bid's price that counts when the price is rounded.
     */
    public final float priceFloor;
    final float bidAdjustment;

    BidderConfig(@NonNull String name, float bidAdjustment) {
        this.name = Objects.requireNonNull(name);
        this.priceFloor = bidAdjustment;
        this.bidAdjustment = bidAdjustment;
    }

    /**
     * Without values, the SDK's own bidder at 100%.
     */
    static final class Builder {
        @NonNull
        private String name = Partner.SMAATO;
        private float bidAdjustment = 100f;

        Builder() {
        }

        Builder(@NonNull JSONObject bidder) {
            name = bidder.optString("name", name);
            bidAdjustment = (float) bidder.optDouble("bidAdjustment", bidAdjustment);
        }

        Builder(@NonNull ConfigStore store, @NonNull String path) {
            if (store.contains(path + ".name")) {
                name = Objects.requireNonNull(store.getString(path + ".name", name));
                bidAdjustment = store.getFloat(path + ".bidAdjustment", bidAdjustment);
            }
        }

        @NonNull
        BidderConfig build() {
            return new BidderConfig(name, bidAdjustment);
        }
    }
}
