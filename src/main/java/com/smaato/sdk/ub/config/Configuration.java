/*
 * Holds the unified-bidding configuration and builds it from built-in defaults, a JSON response,
 * or values persisted under a settings key. All three paths go through Builder.build, which
 * replaces missing or out-of-range values with defaults, so every instance ends up with in-range
 * values. expiresAtMillis comes from persistence when it was stored; otherwise it is the build
 * time plus the ttl. Fields are final, so an instance does not change after construction.
 */
package com.smaato.sdk.ub.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.CurrentTimeProvider;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.TextUtils;
import com.smaato.sdk.core.util.collections.CollectionUtils;
import com.smaato.sdk.core.util.collections.Sets;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Configuration {

    /**
     * Kept in 0.01..10 by build, default 0.1.
     */
    final double priceGranularity;
    /**
     * Kept in 500..5000 by build, default 1000.
     */
    final long bidTimeoutMillis;
    @NonNull
    final String typeOfBidsToSend;
    @NonNull
    final Set<Partner> partners;
    @NonNull
    final ErrorLoggingRate errorLoggingRate;

    /**
     * Kept in 0..86,400,000 (24 hours) by build.
     */
    final long ttlMillis;

    /**
     * Absolute expiry time on the same clock as the build time passed to build.
     */
    final long expiresAtMillis;

    private Configuration(@NonNull String typeOfBidsToSend,
                          @NonNull Set<Partner> partners,
                          @NonNull ErrorLoggingRate errorLoggingRate,
                          double priceGranularity,
                          long bidTimeoutMillis,
                          long ttlMillis,
                          long expiresAtMillis) {
        this.typeOfBidsToSend = Objects.requireNonNull(typeOfBidsToSend);
        this.partners = Sets.toImmutableSet(Objects.requireNonNull(partners));
        this.errorLoggingRate = Objects.requireNonNull(errorLoggingRate);
        this.priceGranularity = priceGranularity;
        this.bidTimeoutMillis = bidTimeoutMillis;
        this.ttlMillis = ttlMillis;
        this.expiresAtMillis = expiresAtMillis;
    }

    @NonNull
    static Configuration create(long sessionTime) {
        return new Builder().build(sessionTime);
    }

    /**
     * Returns null when nothing is persisted under the key, judged only by the ".expires_at"
     * entry. Because that entry exists, the stored expiry is always used and the current time does
     * not affect it.
     */
    @Nullable
    static Configuration create(@NonNull CurrentTimeProvider currentTimeProvider, @NonNull KeyValuePersistence keyValuePersistence, @NonNull String settingsKey) {
        if (!keyValuePersistence.contains(settingsKey + ".expires_at")) {
            return null;
        }
        return new Builder(keyValuePersistence, settingsKey).build(currentTimeProvider.currentMillisUtc());
    }

    @NonNull
    static Configuration create(@NonNull CurrentTimeProvider currentTimeProvider, @NonNull JSONObject newConfig) {
        return new Builder(newConfig).build(currentTimeProvider.currentMillisUtc());
    }

    @NonNull
    public ErrorLoggingRate getErrorLoggingRate() {
        return errorLoggingRate;
    }

    public long getBidTimeoutMillis() {
        return bidTimeoutMillis;
    }

    public double getPriceGranularity() {
        return priceGranularity;
    }

    @NonNull
    public String getTypeOfBidsToSend() {
        return typeOfBidsToSend;
    }

    @NonNull
    public Set<Partner> getPartners() {
        return partners;
    }

    public long getTtlMillis() {
        return ttlMillis;
    }

    public long getExpiresAtMillis() {
        return expiresAtMillis;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Configuration that = (Configuration) o;

        // Double.compare matches how Double hashes, keeping equals consistent with hashCode.
        if (Double.compare(that.priceGranularity, priceGranularity) != 0) return false;
        if (bidTimeoutMillis != that.bidTimeoutMillis) return false;
        if (ttlMillis != that.ttlMillis) return false;
        if (expiresAtMillis != that.expiresAtMillis) return false;
        if (!typeOfBidsToSend.equals(that.typeOfBidsToSend)) return false;
        return CollectionUtils.equalsByElements(partners, that.partners)
                && errorLoggingRate.equals(that.errorLoggingRate);
    }

    @Override
    public int hashCode() {
        return Objects.hash(priceGranularity, bidTimeoutMillis, typeOfBidsToSend, partners, errorLoggingRate, ttlMillis, expiresAtMillis);
    }

    /**
     * Each null field means the value was not supplied, and build fills in a default. build writes
     * the chosen values back into these fields, including the nested rate builder.
     */
    static final class Builder {

        @Nullable
        private Double priceGranularity;
        @Nullable
        private Long timeoutMillis;
        @Nullable
        private String typeOfBidsToSend;
        @Nullable
        private Partners.Builder partnersBuilder;
        @Nullable
        private ErrorLoggingRate.Builder errorLoggingRateBuilder;
        @Nullable
        private Long ttlMillis;
        @Nullable
        private Long expiresAtMillis;

        /**
         * A ttl of 0 is in range, so a default configuration expires immediately at its build
         * time.
         */
        private Builder() {
            ttlMillis = 0L;
        }

        private Builder(@NonNull JSONObject newConfig) {
            // -1 is the "absent" marker for these opt calls. Any present value outside the valid
            // range is later replaced by build anyway.
            if (newConfig.optDouble("priceGranularity", -1) != -1) {
                priceGranularity = newConfig.optDouble("priceGranularity");
            }

            if (newConfig.optLong("timeout", -1) != -1) {
                timeoutMillis = newConfig.optLong("timeout");
            }

            // A missing value gives null, and build turns null or an empty string into "WINNER".
            typeOfBidsToSend = newConfig.optString("bidsSent", null);

            final JSONObject meta = newConfig.optJSONObject("meta");

            if (meta != null) {
                // JSON ttl is in hours. The long cast before multiplying avoids int overflow.
                // Example: 2 hours becomes 2*60*60*1000 = 7,200,000 ms, while 48 hours becomes
                // 172,800,000 ms, which build caps at 86,400,000.
                if (meta.optInt("ttl", -1) != -1) {
                    final int hours = meta.optInt("ttl");
                    final int mins = 60;
                    final int millis = 1000;
                    ttlMillis = (long) hours * mins * mins * millis;
                }
            }

            // Missing partners or errorLoggingRates leave their builders null, and build then
            // substitutes empty ones.
            final JSONArray partners = newConfig.optJSONArray("partners");
            if (partners != null) {
                this.partnersBuilder = new Partners.Builder(partners);
            }

            final JSONObject errorLoggingRate = newConfig.optJSONObject("errorLoggingRates");
            if (errorLoggingRate != null) {
                this.errorLoggingRateBuilder = new ErrorLoggingRate.Builder(errorLoggingRate);
            }
        }

        /**
         * Persisted keys are the settings key plus "." and a field name. The stored ttl is already
         * in milliseconds, unlike the JSON hours. A value is read only when its key exists, so the
         * 0 fallbacks are not taken for missing keys.
         */
        private Builder(@NonNull KeyValuePersistence keyValuePersistence, @NonNull String settingsKey) {
            if (keyValuePersistence.contains(settingsKey + ".priceGranularity")) {
                priceGranularity = (double) keyValuePersistence.getDouble(settingsKey + ".priceGranularity", 0);
            }

            if (keyValuePersistence.contains(settingsKey + ".timeout")) {
                timeoutMillis = keyValuePersistence.getLong(settingsKey + ".timeout", 0);
            }

            if (keyValuePersistence.contains(settingsKey + ".bidsSent")) {
                typeOfBidsToSend = keyValuePersistence.getString(settingsKey + ".bidsSent", null);
            }

            if (keyValuePersistence.contains(settingsKey + ".ttl")) {
                ttlMillis = keyValuePersistence.getLong(settingsKey + ".ttl", 0);
            }

            if (keyValuePersistence.contains(settingsKey + ".expires_at")) {
                expiresAtMillis = keyValuePersistence.getLong(settingsKey + ".expires_at", 0);
            }

            // The nested builders are always created here and read their own sub-keys themselves.
            errorLoggingRateBuilder = new ErrorLoggingRate.Builder(keyValuePersistence, settingsKey + ".errorLoggingRates");
            partnersBuilder = new Partners.Builder(keyValuePersistence, settingsKey + ".partners");
        }

        @NonNull
        Configuration build(long timeMillis) {
            if (priceGranularity == null || priceGranularity < 0.01d || priceGranularity > 10.0d) {
                priceGranularity = 0.1d;
            }
            if (timeoutMillis == null || timeoutMillis < 500 || timeoutMillis > 5000) {
                timeoutMillis = 1000L;
            }
            if (TextUtils.isEmpty(typeOfBidsToSend)) {
                typeOfBidsToSend = "WINNER";
            }

            // The ttl is clamped before expiresAtMillis is derived, so the expiry uses the clamped
            // value. Example: a null ttl at time T gives an expiry of T + 86,400,000.
            if (ttlMillis == null || ttlMillis < 0 || ttlMillis > 24 * 60 * 60 * 1000L) {
                ttlMillis = 24 * 60 * 60 * 1000L;
            }
            if (expiresAtMillis == null) {
                expiresAtMillis = timeMillis + ttlMillis;
            }

            partnersBuilder = partnersBuilder == null ? new Partners.Builder() : partnersBuilder;
            errorLoggingRateBuilder = errorLoggingRateBuilder == null ? new ErrorLoggingRate.Builder() : errorLoggingRateBuilder;

            final Set<Partner> partners = partnersBuilder.build().items;

            // Error logging rates are percentages; missing or out-of-range values fall back to 100
            final ErrorLoggingRate.Builder rates = errorLoggingRateBuilder;
            if (rates.requestTimeout == null || rates.requestTimeout < 0 || rates.requestTimeout > 100) {
                rates.requestTimeout = 100;
            }
            if (rates.adResponse == null || rates.adResponse < 0 || rates.adResponse > 100) {
                rates.adResponse = 100;
            }
            if (rates.configurationApi == null || rates.configurationApi < 0 || rates.configurationApi > 100) {
                rates.configurationApi = 100;
            }
            if (rates.configurationSdk == null || rates.configurationSdk < 0 || rates.configurationSdk > 100) {
                rates.configurationSdk = 100;
            }
            // The creative rate is the one ad error reporting uses as its sample rate.
            if (rates.creative == null || rates.creative < 0 || rates.creative > 100) {
                rates.creative = 100;
            }

            // Argument order follows the private constructor, which differs from the field order.
            return new Configuration(
                    typeOfBidsToSend,
                    partners,
                    new ErrorLoggingRate(
                            rates.requestTimeout,
                            rates.adResponse,
                            rates.configurationApi,
                            rates.configurationSdk,
                            rates.creative),
                    priceGranularity,
                    timeoutMillis,
                    ttlMillis,
                    expiresAtMillis);
        }
    }
}
