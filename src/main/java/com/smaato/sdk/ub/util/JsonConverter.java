/*
 * Turns a JSONObject into a typed value; parsing may throw JSONException.
 */
package com.smaato.sdk.ub.util;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonConverter<T> {
    @NonNull
    T parse(@NonNull JSONObject jsonObject) throws JSONException;
}
