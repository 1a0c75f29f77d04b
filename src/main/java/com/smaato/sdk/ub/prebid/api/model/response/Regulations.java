/*
 * Serializes regulation flags. The coppa value is always written, and gdpr is nested under "ext"
 * only when it is non-null. For example, coppa 0 and gdpr 1 give {"coppa":0,"ext":{"gdpr":1}},
 * while a null gdpr gives just {"coppa":0}. The class also exposes the registry for the
 * response-side DI factories.
 */
package com.smaato.sdk.ub.prebid.api.model.response;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.ub.util.JsonProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Regulations implements JsonProvider {

    @Nullable
    private Integer gdpr;
    private int coppa;

    public Regulations(int coppa, Integer gdpr) {
        this.coppa = coppa;
        this.gdpr = gdpr;
    }

    @Override
    @NonNull
    public JSONObject toJson() {
        final Map<String, Object> map = new HashMap<>();
        map.put("coppa", coppa);

        if (gdpr != null) {
            // Capacity 1, since the map only ever holds the gdpr entry.
            final HashMap<String, Object> ext = new HashMap<>(1);
            ext.put("gdpr", gdpr);
            map.put("ext", new JSONObject(ext));
        }

        return new JSONObject(map);
    }

    /**
     * Wraps PrebidDiRegistrar so the parser and mapper factories can be added to a container in
     * one step.
     */
    @NonNull
    public static DiRegistry createDiRegistry() {
        return DiRegistry.of(PrebidDiRegistrar.getInstance());
    }
}
