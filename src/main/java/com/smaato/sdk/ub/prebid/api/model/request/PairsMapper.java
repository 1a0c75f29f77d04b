/*
 * Converts key-value pairs into a flat string map for the user data by using the two shared entry
 * functions.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import com.smaato.sdk.core.KeyValuePairs;
import com.smaato.sdk.core.util.collections.Maps;
import com.smaato.sdk.core.util.fi.Function;

import java.util.Map;

final class PairsMapper implements Function<KeyValuePairs, Map<String, String>> {

    private final UserDataMapper mapper;

    private PairsMapper(UserDataMapper mapper) {
        this.mapper = mapper;
    }

    @Override
    public final Map<String, String> apply(KeyValuePairs pairs) {
        final Function keyNameMapper = CustomKeyFunction.getInstance();
        final Function valueJoinFunction = ValueJoinFunction.getInstance();
        // Each entry's key gets the cs_ prefix and its values are joined with commas. For example,
        // the key color with the values red and blue gives cs_color mapped to red,blue.
        return Maps.toMap(pairs.getAllKeyValuePairs().entrySet(), keyNameMapper, valueJoinFunction);
    }

    public static PairsMapper create(UserDataMapper mapper) {
        return new PairsMapper(mapper);
    }
}
