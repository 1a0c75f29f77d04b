/*
 * Names the query parameters of a Report. Each subclass pins a key and takes a value, which
 * ErrorReporter turns into text with String.valueOf or leaves out when null. Some keys differ from
 * ErrorReport's for the same data, for example timestamp versus requestTimestamp and
 * configuredTimeout versus requestTimeout.
 */
package com.smaato.sdk.ub.errorreporter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.datacollector.DataCollector;
import com.smaato.sdk.ub.BuildConfig;

/**
 * One parameter of a {@link Report}.
 */
public abstract class Param {

    /**
     * Package-private, and read directly by ErrorReporter when it builds the query.
     */
    @NonNull
    final String key;
    @Nullable
    final Object value;

    Param(@NonNull String key, @Nullable Object value) {
        this.key = key;
        this.value = value;
    }

    public static final class PublisherId extends Param {
        public PublisherId(@NonNull String publisherId) {
            super("publisherId", publisherId);
        }
    }

    public static final class Timestamp extends Param {
        public Timestamp(long timestamp) {
            super("timestamp", timestamp);
        }
    }

    /**
     * Takes BuildConfig.VERSION_NAME alone, without the "android_" prefix that
     * ErrorReport.Environment adds.
     */
    public static final class SdkVersion extends Param {
        public SdkVersion() {
            super("sdkVersion", BuildConfig.VERSION_NAME);
        }
    }

    public static final class ConnectionType extends Param {
        /**
         * Queries the data collector once, at construction, so the value is the connection type
         * when the param was made, not when the report is sent.
         */
        public ConnectionType(@NonNull DataCollector dataCollector) {
            super("connectionType", dataCollector.getSystemInfo().getNetworkConnectionType());
        }
    }

    public static final class AdSpaceId extends Param {
        public AdSpaceId(@NonNull String adSpaceId) {
            super("adSpaceId", adSpaceId);
        }
    }

    public static final class SessionId extends Param {
        public SessionId(@Nullable String sessionId) {
            // A null session id is accepted, and the param is then left out of the query.
            super("sessionId", sessionId);
        }
    }

    /**
     * The creative id.
     */
    public static final class Sci extends Param {
        public Sci(@Nullable String creativeId) {
            super("sci", creativeId);
        }
    }

    public static final class FormatOfAd extends Param {
        public FormatOfAd(@Nullable AdFormat adFormat) {
            // Stores the AdFormat itself. It becomes its String.valueOf text when sent, or is left
            // out when null.
            super("adFormat", adFormat);
        }
    }

    public static final class ErrorType extends Param {
        public ErrorType(@NonNull String errorType) {
            super("errorType", errorType);
        }
    }

    public static final class SampleRate extends Param {
        public SampleRate(int sampleRate) {
            // A plain percentage value sent as a parameter. Sampling is decided by
            // Report.sampleRate, not by this param.
            super("sampleRate", sampleRate);
        }
    }

    public static final class ConfiguredTimeout extends Param {
        public ConfiguredTimeout(long timeoutMillis) {
            super("configuredTimeout", timeoutMillis);
        }
    }
}
