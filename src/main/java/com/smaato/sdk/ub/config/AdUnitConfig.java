package com.smaato.sdk.ub.config;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.CurrentTimeProvider;
import com.smaato.sdk.core.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The prebid settings of a publisher, read from its {@link Configuration}.
 */
public final class AdUnitConfig {

    @NonNull
    private final Configuration configuration;

    AdUnitConfig(@NonNull Configuration configuration) {
        this.configuration = Objects.requireNonNull(configuration);
    }

    /**
     * How long a prebid request may take, in milliseconds.
     */
    public long getTimeout() {
        return configuration.getBidTimeoutMillis();
    }

    /**
     * The longest auction the server may run, in milliseconds.
     */
    public long getMaxTimeout() {
        return configuration.getBidTimeoutMillis();
    }

    /**
     * The step that bid prices are rounded to.
     */
    public float getPriceFloor() {
        return (float) configuration.getPriceGranularity();
    }

    /**
     * The configured partners; the SDK's own bidder is always among them (at 100% when not
     * configured).
     */
    @NonNull
    public Collection<BidderConfig> getBidders() {
        final List<BidderConfig> bidders = new ArrayList<>();
        boolean smaato = false;
        for (Partner partner : configuration.getPartners()) {
            bidders.add(new BidderConfig(partner.name, (float) partner.getBidAdjustment()));
            smaato |= partner.isSmaato();
        }
        if (!smaato) {
            bidders.add(new BidderConfig.Builder().build());
        }
        return bidders;
    }

    @NonNull
    public ErrorReportSettings getErrorReportSettings() {
        return new ErrorReportSettings(configuration.getErrorLoggingRate());
    }

    /**
     * The percentages of prebid error reports that are sent.
     */
    public static final class ErrorReportSettings {
        @NonNull
        private final ErrorLoggingRate rate;

        ErrorReportSettings(@NonNull ErrorLoggingRate rate) {
            this.rate = rate;
        }

        public int getTimeoutSetting() {
            return rate.getRequestTimeout();
        }

        public int getInvalidResponseSetting() {
            return rate.getAdResponse();
        }

        public int getCreativeSetting() {
            return rate.getCreative();
        }
    }

    /**
     * Reads a configuration server's answer.
     */
    static final class Parser {
        @NonNull
        private final JSONObject json;

        Parser(@NonNull JSONObject json) {
            this.json = Objects.requireNonNull(json);
        }

        @NonNull
        AdUnitConfig parse(@NonNull CurrentTimeProvider currentTimeProvider) throws JSONException {
            return new AdUnitConfig(Configuration.create(currentTimeProvider, json));
        }
    }
}
