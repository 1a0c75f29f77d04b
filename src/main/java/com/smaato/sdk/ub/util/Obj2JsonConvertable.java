/*
 * Contract for objects that can serialize themselves into a JSON object.
 */
package com.smaato.sdk.ub.util;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public interface Obj2JsonConvertable {

    @NonNull
    JSONObject toJson();
}
