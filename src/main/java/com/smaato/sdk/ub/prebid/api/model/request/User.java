/*
 * User section of the request. All members are optional, and toJson writes only those that carry a
 * value. Custom key-value pairs and the consent string share the nested ext object, which is
 * dropped when both are absent.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.TextUtils;
import com.smaato.sdk.core.util.collections.Maps;
import com.smaato.sdk.ub.util.Obj2JsonConvertable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class User implements Obj2JsonConvertable {
    @Nullable
    public final String gender;
    @Nullable
    public final Integer yob;
    @Nullable
    public final String keywords;
    @Nullable
    public final String consent;
    @Nullable
    public final Map<String, String> keyValuePairs;

    public User(@Nullable String gender,
                @Nullable Integer yob,
                @Nullable Map<String, String> keyValuePairs,
                @Nullable String keywords,
                @Nullable String consent) {
        this.gender = gender;
        this.yob = yob;
        // The key-value map is copied into an immutable map, so later changes to the caller's map
        // do not show up in the JSON.
        this.keyValuePairs = (keyValuePairs == null) ? null : Maps.toImmutableMap(keyValuePairs);
        this.keywords = keywords;
        this.consent = consent;
    }

    @NonNull
    @Override
    public JSONObject toJson() {
        final Map<String, Object> map = new HashMap<>();
        // TextUtils.isEmpty treats null and "" alike here, so neither kind of gender value
        // produces a key.
        if (!TextUtils.isEmpty(gender)) {
            map.put("gender", gender);
        }
        if (yob != null) {
            map.put("yob", yob);
        }
        if (!TextUtils.isEmpty(keywords)) {
            map.put("keywords", keywords);
        }

        // private elements of ext field
        final Map<String, String> extMap = new HashMap<>();
        if (keyValuePairs != null) {
            extMap.putAll(keyValuePairs);
        }
        if (!TextUtils.isEmpty(consent)) {
            extMap.put("consent", consent);
        }
        // With no key-value pairs and no consent, ext is left out instead of being written as an
        // empty object.
        if (!extMap.isEmpty()) {
            map.put("ext", new JSONObject(extMap));
        }

        return new JSONObject(map);
    }
}
