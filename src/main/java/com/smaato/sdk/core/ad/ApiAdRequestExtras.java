/*
 * Collects extra request parameters by name for one ad format. The format is fixed at
 * construction, and the map grows through addApiParamExtra.
 */
package com.smaato.sdk.core.ad;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;

import java.util.HashMap;
import java.util.Map;

/**
 * Extra parameters that modules add to an ad request of a format.
 */
public final class ApiAdRequestExtras {

    @NonNull
    private final AdFormat adFormat;
    @NonNull
    private final Map<String, Object> apiParamExtras = new HashMap<>();

    public ApiAdRequestExtras(@NonNull AdFormat adFormat) {
        this.adFormat = Objects.requireNonNull(adFormat);
    }

    @NonNull
    public AdFormat adFormat() {
        return adFormat;
    }

    public void addApiParamExtra(@NonNull String name, @NonNull Object value) {
        // A name added twice keeps the later value.
        apiParamExtras.put(name, value);
    }

    @NonNull
    public Map<String, Object> apiParamExtras() {
        // Returns the live map, not a copy, so a caller's change alters these extras.
        return apiParamExtras;
    }
}
