/*
 * Lets an object describe itself as a non-null JSONObject.
 */
package com.smaato.sdk.ub.util;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public interface JsonProvider {
    @NonNull
    JSONObject toJson();
}
