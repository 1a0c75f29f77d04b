package com.smaato.sdk.ub.config;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;

/**
 * A bidder of the publisher's configuration, with the percentage of its bids that counts.
 */
public final class Partner {

    /**
     * The name under which the configuration lists this SDK's own bidder.
     */
    static final String SMAATO = "SMAATO";

    @NonNull
    final String name;
    private final double bidAdjustment;

    Partner(@NonNull String name, double bidAdjustment) {
        this.name = Objects.requireNonNull(name);
        this.bidAdjustment = bidAdjustment;
    }

    public boolean isSmaato() {
        return SMAATO.equalsIgnoreCase(name);
    }

    /**
     * Percent, e.g. 80 counts 80% of a bid.
     */
    public double getBidAdjustment() {
        return bidAdjustment;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Partner && name.equals(((Partner) o).name)
                && Double.compare(bidAdjustment, ((Partner) o).bidAdjustment) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, bidAdjustment);
    }
}
