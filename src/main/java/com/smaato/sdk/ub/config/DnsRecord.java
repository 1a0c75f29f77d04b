package com.smaato.sdk.ub.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * What the DNS TXT record of a publisher says: "cfg=1&ts=<epoch ms>", where cfg tells whether the
 * publisher has a configuration and ts when it last changed.
 */
final class DnsRecord {

    final boolean hasConfigForPublisher;
    final long timestampMillis;

    private DnsRecord(boolean hasConfigForPublisher, long timestampMillis) {
        this.hasConfigForPublisher = hasConfigForPublisher;
        this.timestampMillis = timestampMillis;
    }

    /**
     * Null when the pairs lack cfg or ts, or ts is not a number.
     */
    @Nullable
    static DnsRecord build(@NonNull Map<String, String> pairs) {
        final String cfg = pairs.get("cfg");
        final String ts = pairs.get("ts");
        if (cfg == null || ts == null) {
            return null;
        }
        try {
            return new DnsRecord("1".equals(cfg), Long.parseLong(ts));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
