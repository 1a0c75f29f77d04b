/*
 * A stateless shared function that joins the values of a map entry into one comma-separated
 * string.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import com.smaato.sdk.core.util.Joiner;
import com.smaato.sdk.core.util.fi.Function;

import java.util.Map;

final class ValueJoinFunction implements Function<Map.Entry<?, ?>, String> {

    private static final ValueJoinFunction instance = new ValueJoinFunction();

    private ValueJoinFunction() {
    }

    @Override
    public final String apply(Map.Entry<?, ?> entry) {
        // The value must be an Iterable, or the cast throws ClassCastException. For example, the
        // values a and b give a,b.
        return Joiner.join(",", (Iterable) entry.getValue());
    }

    public static Function<Map.Entry<?, ?>, String> getInstance() {
        return instance;
    }
}
