package com.smaato.sdk.ub.util;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Converts between JSON arrays and lists.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    @NonNull
    public static List<String> fromJsonArray(@NonNull JSONArray jsonArray) {
        final List<String> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(jsonArray.optString(i));
        }
        return list;
    }

    /**
     * @throws JSONException if an element is not an object or the mapper fails on it
     */
    @NonNull
    public static <T> List<T> fromJsonArray(@NonNull JSONArray jsonArray, @NonNull JsonMapper<T> mapper) throws JSONException {
        final List<T> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(mapper.fromJson(jsonArray.getJSONObject(i)));
        }
        return list;
    }

    /**
     * Each item must be a {@link JsonProvider} or an {@link Obj2JsonConvertable}.
     */
    @NonNull
    public static JSONArray toJsonArray(@NonNull Collection<?> items) {
        final JSONArray jsonArray = new JSONArray();
        for (Object item : items) {
            jsonArray.put(item instanceof JsonProvider ? ((JsonProvider) item).toJson() : ((Obj2JsonConvertable) item).toJson());
        }
        return jsonArray;
    }
}
