/*
 * Static helpers that turn a JSONArray into a list of strings, or into a list of objects made by a
 * JsonConverter, and turn a collection of JsonProvider items back into a JSONArray; each walks its
 * input once and keeps its order.
 */
package com.smaato.sdk.ub;

import androidx.annotation.NonNull;

import com.smaato.sdk.ub.util.JsonConverter;
import com.smaato.sdk.ub.util.JsonProvider;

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

    /**
     * Reads each index with optString, so non-string elements come back in their string form; an
     * empty array gives an empty list.
     */
    @NonNull
    public static List<String> toStringList(@NonNull JSONArray jsonArray) {
        final List<String> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(jsonArray.optString(i));
        }
        return list;
    }

    /**
     * @throws JSONException if an element is not an object or the converter fails on it
     */
    @NonNull
    public static <T> List<T> toList(@NonNull JSONArray jsonArray, @NonNull JsonConverter<T> converter) throws JSONException {
        // The first element that is not an object, or that the converter rejects, ends the loop
        // with its exception, and no list is returned.
        final List<T> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(converter.parse(jsonArray.getJSONObject(i)));
        }
        return list;
    }

    /**
     * Each item's toJson result is appended in the collection's iteration order.
     */
    @NonNull
    public static JSONArray toJsonArray(@NonNull Collection<? extends JsonProvider> items) {
        final JSONArray jsonArray = new JSONArray();
        for (JsonProvider item : items) {
            jsonArray.put(item.toJson());
        }
        return jsonArray;
    }

    /**
     * Same as {@link #toJsonArray(Collection)}.
     */
    @NonNull
    public static JSONArray toJson(@NonNull Collection<? extends JsonProvider> items) {
        return toJsonArray(items);
    }
}
