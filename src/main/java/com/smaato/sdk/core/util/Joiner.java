package com.smaato.sdk.core.util;

import androidx.annotation.NonNull;

/**
 * Joins values into one string.
 */
public final class Joiner {

    private Joiner() {
    }

    /**
     * The {@link String#valueOf(Object)} of each value, in iteration order, separated by the
     * delimiter; e.g. join("_", [a, 1]) gives "a_1".
     */
    @NonNull
    public static String join(@NonNull CharSequence delimiter, @NonNull Iterable<?> values) {
        final StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (Object value : values) {
            if (!first) {
                builder.append(delimiter);
            }
            builder.append(value);
            first = false;
        }
        return builder.toString();
    }
}
