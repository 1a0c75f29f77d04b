/*
 * Picks how a cached ad response is fetched. Without a UB unique id it uses an optional lookup by
 * key. With one it uses a mandatory lookup of that exact entry, which fails when absent.
 */
package com.smaato.sdk.core.repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.Pair;
import com.smaato.sdk.core.util.TextUtils;

public class RawDataStrategyFactory {

    @NonNull
    public RawDataStrategy create(@NonNull String key, @Nullable AdRequestParams adRequestParams) {
        // Null params and an empty id both take the key path.
        if (adRequestParams == null || TextUtils.isEmpty(adRequestParams.getUBUniqueId())) {
            return RawDataStrategy.newBuilder(() -> key)
                    .withOptionality(RawDataStrategy.Optionality.optional())
                    .withProviding(RawDataStrategy.Providing.providingByKey())
                    .build();
        } else {
            String id = adRequestParams.getUBUniqueId();
            return RawDataStrategy.newBuilder(() -> Pair.of(key, id))
                    .withOptionality(RawDataStrategy.Optionality.mandatory())
                    .withProviding(RawDataStrategy.Providing.providingById())
                    .build();
        }
    }
}
