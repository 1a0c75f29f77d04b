/*
 * Contract for building an object of type T from a JSON object.
 */
package com.smaato.sdk.ub.util;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonMapper<T> {

    @NonNull
    T fromJson(@NonNull JSONObject json) throws JSONException;
}
