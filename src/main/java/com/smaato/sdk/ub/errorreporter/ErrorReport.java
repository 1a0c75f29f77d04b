/*
 * Defines named key and value properties for a report batch. Each subclass fixes its key and
 * computes its value when it is built. isValid tells whether the pair carries a value worth
 * sending. Values are stored as objects, so numbers such as timestamps and sample rates stay boxed
 * until String.valueOf turns them into text.
 */
package com.smaato.sdk.ub.errorreporter;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.datacollector.DataCollector;
import com.smaato.sdk.ub.BuildConfig;

/**
 * One property of a {@link ReportBatch}; it is valid when it has a value.
 */
public abstract class ErrorReport {

    @NonNull
    private final String key;
    @Nullable
    private final Object value;

    ErrorReport(@NonNull String key, @Nullable Object value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Null is invalid, and so is any value whose String.valueOf is empty. Boxed numbers never give
     * empty text, so a long or int property is always valid, even at 0.
     */
    boolean isValid() {
        return value != null && !String.valueOf(value).isEmpty();
    }

    @NonNull
    String getKey() {
        return key;
    }

    @Nullable
    Object getValue() {
        return value;
    }

    public static final class AdSpaceId extends ErrorReport {
        public AdSpaceId(@NonNull String adSpaceId) {
            super("adSpaceId", adSpaceId);
        }
    }

    public static final class PublisherId extends ErrorReport {
        public PublisherId(@NonNull String publisherId) {
            super("publisherId", publisherId);
        }
    }

    public static final class RequestTimestamp extends ErrorReport {
        public RequestTimestamp(long timestamp) {
            super("requestTimestamp", timestamp);
        }
    }

    /**
     * The platform and the SDK's version, e.g. "android_21.5.5".
     */
    public static final class Environment extends ErrorReport {
        /**
         * Built from the compile-time BuildConfig.VERSION_NAME, so every instance in one build
         * carries the same value.
         */
        public Environment() {
            super("environment", "android_" + BuildConfig.VERSION_NAME);
        }
    }

    /**
     * The device and its network, e.g. "Google Pixel 6, WIFI".
     */
    public static final class DeviceData extends ErrorReport {
        /**
         * Reads Build.MANUFACTURER and Build.MODEL and asks the data collector for the connection
         * type at construction. The value therefore shows the network at the moment the property
         * is made, not when the batch is sent.
         */
        public DeviceData(@NonNull DataCollector dataCollector) {
            super("deviceData", Build.MANUFACTURER + " " + Build.MODEL + ", "
                    + dataCollector.getSystemInfo().getNetworkConnectionType());
        }
    }

    public static final class ErrorType extends ErrorReport {
        public ErrorType(@NonNull String errorType) {
            super("errorType", errorType);
        }
    }

    /**
     * The configured percentage of such reports to send.
     */
    public static final class ReportSetting extends ErrorReport {
        /**
         * The int is boxed as an Integer, so a rate of 0 still gives the text "0" and counts as
         * valid.
         */
        public ReportSetting(int sampleRate) {
            super("sampleRate", sampleRate);
        }
    }

    public static final class RequestTimeout extends ErrorReport {
        public RequestTimeout(long timeoutMillis) {
            super("requestTimeout", timeoutMillis);
        }
    }
}
