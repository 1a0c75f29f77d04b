/*
 * Publisher reference holding just a non-null id, serialised as a one-key JSON object with "id".
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.ub.util.Obj2JsonConvertable;

import java.util.HashMap;

import org.json.JSONObject;

public class Publisher implements Obj2JsonConvertable {
    @NonNull
    public final String id;

    /**
     * Rejects a null id at construction, so toJson never writes a null id.
     */
    Publisher(@NonNull String id) {
        this.id = Objects.requireNonNull(id);
    }

    @NonNull
    @Override
    public JSONObject toJson() {
        final HashMap<String, Object> map = new HashMap<>();
        map.put("id", id);
        return new JSONObject(map);
    }

}
