/*
 * Serializes the OpenRTB app object from a publisher and a bundle name. Both are required and
 * checked for null when the object is built.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.ub.util.Obj2JsonConvertable;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The OpenRTB app object: {"publisher": {...}, "bundle": "<package name>"}.
 */
public final class App implements Obj2JsonConvertable {

    @NonNull
    private final Publisher publisher;
    @NonNull
    private final String bundle;

    App(@NonNull Publisher publisher, @NonNull String bundle) {
        this.publisher = Objects.requireNonNull(publisher);
        this.bundle = Objects.requireNonNull(bundle);
    }

    @NonNull
    @Override
    public JSONObject toJson() {
        // A HashMap keeps no key order, so the JSON key order may vary. The publisher is
        // serialized each time toJson runs, not at construction.
        final Map<String, Object> map = new HashMap<>();
        map.put("publisher", publisher.toJson());
        map.put("bundle", bundle);
        return new JSONObject(map);
    }
}
