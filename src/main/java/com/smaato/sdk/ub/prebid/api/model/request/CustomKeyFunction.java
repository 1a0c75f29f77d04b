/*
 * A stateless shared function that turns a map entry's key into a custom-key name by adding the
 * prefix cs_. For example, the key color becomes cs_color. The entry's value is ignored.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import com.smaato.sdk.core.util.fi.Function;

import java.util.Map;

final class CustomKeyFunction implements Function<Map.Entry<?, ?>, String> {

    private static final CustomKeyFunction instance = new CustomKeyFunction();

    private CustomKeyFunction() {
    }

    @Override
    public final String apply(Map.Entry<?, ?> entry) {
        return String.format("cs_%s", entry.getKey());
    }

    public static Function<Map.Entry<?, ?>, String> getInstance() {
        return instance;
    }
}
