package com.smaato.sdk.core.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

/**
 * Reads HTTP response headers. Header names match ignoring case.
 */
public class HeaderUtils {

    /**
     * All values of the header, or null when it is absent.
     */
    @Nullable
    public List<String> extractHeaderValueList(@NonNull Map<String, List<String>> headers, @NonNull String name) {
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (name.equalsIgnoreCase(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * The first value of the header, or null when it is absent or has no value.
     */
    @Nullable
    public String extractHeaderSingleValue(@NonNull Map<String, List<String>> headers, @NonNull String name) {
        final List<String> values = extractHeaderValueList(headers, name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /**
     * All values of the header joined with commas, or null when it is absent or has no value.
     */
    @Nullable
    public String extractHeaderMultiValue(@NonNull Map<String, List<String>> headers, @NonNull String name) {
        final List<String> values = extractHeaderValueList(headers, name);
        return values == null || values.isEmpty() ? null : Joiner.join(",", values);
    }
}
