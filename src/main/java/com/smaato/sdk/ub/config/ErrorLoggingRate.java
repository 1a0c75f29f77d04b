/*
 * Holds five sample percentages for error reports as final ints, with value equality over all
 * five. Its Builder gathers the same five as nullable Integers from a JSON object or from
 * KeyValuePersistence, so an absent rate stays null instead of becoming 0.
 */
package com.smaato.sdk.ub.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.Objects;

import org.json.JSONObject;

/**
 * The percentages of each kind of error report that are sent.
 */
public final class ErrorLoggingRate {

    /**
     * The percentage of timeout error reports that are sent, read through
     * AdUnitConfig.ErrorReportSettings.getTimeoutSetting.
     */
    final int requestTimeout;
    final int adResponse;
    final int configurationApi;
    final int configurationSdk;
    /**
     * The percentage of creative error reports that are sent, which AdErrorEventFactory attaches
     * to each ad error batch.
     */
    final int creative;

    ErrorLoggingRate(int requestTimeout, int adResponse, int configurationApi, int configurationSdk, int creative) {
        this.requestTimeout = requestTimeout;
        this.adResponse = adResponse;
        this.configurationApi = configurationApi;
        this.configurationSdk = configurationSdk;
        this.creative = creative;
    }

    public int getRequestTimeout() {
        return requestTimeout;
    }

    public int getAdResponse() {
        return adResponse;
    }

    public int getCreative() {
        return creative;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ErrorLoggingRate)) {
            return false;
        }
        final ErrorLoggingRate that = (ErrorLoggingRate) o;
        // Every field is compared, including the two without getters, so rates that differ only in
        // a configuration rate are unequal.
        return requestTimeout == that.requestTimeout && adResponse == that.adResponse
                && configurationApi == that.configurationApi && configurationSdk == that.configurationSdk
                && creative == that.creative;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal rates give equal hash codes.
        return Objects.hash(requestTimeout, adResponse, configurationApi, configurationSdk, creative);
    }

    /**
     * Unset rates stay null; JSON keys and stored keys are the field names.
     */
    static final class Builder {
        @Nullable
        Integer requestTimeout;
        @Nullable
        Integer adResponse;
        @Nullable
        Integer configurationApi;
        @Nullable
        Integer configurationSdk;
        @Nullable
        Integer creative;

        Builder() {
        }

        Builder(@NonNull JSONObject rates) {
            // has() decides whether a rate is present; optInt then yields 0 for a value it cannot
            // read as a number, e.g. {"requestTimeout": "x"} gives 0, while a missing key gives
            // null.
            requestTimeout = rates.has("requestTimeout") ? rates.optInt("requestTimeout") : null;
            adResponse = rates.has("adResponse") ? rates.optInt("adResponse") : null;
            configurationApi = rates.has("configurationApi") ? rates.optInt("configurationApi") : null;
            configurationSdk = rates.has("configurationSdk") ? rates.optInt("configurationSdk") : null;
            creative = rates.has("creative") ? rates.optInt("creative") : null;
        }

        /**
         * Each key is the prefix, a dot and the field name, e.g. prefix "rates" reads
         * "rates.creative".
         */
        Builder(@NonNull KeyValuePersistence persistence, @NonNull String keyPrefix) {
            requestTimeout = get(persistence, keyPrefix + ".requestTimeout");
            adResponse = get(persistence, keyPrefix + ".adResponse");
            configurationApi = get(persistence, keyPrefix + ".configurationApi");
            configurationSdk = get(persistence, keyPrefix + ".configurationSdk");
            creative = get(persistence, keyPrefix + ".creative");
        }

        @Nullable
        private static Integer get(@NonNull KeyValuePersistence persistence, @NonNull String key) {
            // contains is checked first because getInt's fallback 0 could not be told apart from a
            // stored 0.
            return persistence.contains(key) ? persistence.getInt(key, 0) : null;
        }
    }
}
