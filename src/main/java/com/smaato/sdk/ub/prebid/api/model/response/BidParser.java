/*
 * Turns one bid JSON object into a Bid. The keys "id", "price", "adm" and "impid" are read with
 * getString and getDouble, so a missing one throws JSONException. The other string keys fall back
 * to null when absent.
 */
package com.smaato.sdk.ub.prebid.api.model.response;

import androidx.annotation.NonNull;

import com.smaato.sdk.ub.JsonUtils;
import com.smaato.sdk.ub.util.JsonConverter;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BidParser implements JsonConverter
{
    @Override
    @NonNull
    public final Object parse(@NonNull final JSONObject bidJson) throws JSONException {
        final JSONArray adomainJson = bidJson.optJSONArray("adomain");
        List<String> adomain;
        // A missing "adomain" array becomes an empty list instead of null, which satisfies Bid's
        // non-null check.
        if (adomainJson == null) {
            adomain = Collections.emptyList();
        }
        else {
            adomain = JsonUtils.toStringList(adomainJson);
        }
        // The cast to float can drop precision from the JSON double.
        return new Bid(bidJson.getString("id"), (float)bidJson.getDouble("price"), bidJson.getString("adm"), adomain, bidJson.getString("impid"), bidJson.optString("bidderName", null), bidJson.optString("cid", null), bidJson.optString("crid", null), bidJson.optString("iurl", null), bidJson.optString("nurl", null));
    }
}
