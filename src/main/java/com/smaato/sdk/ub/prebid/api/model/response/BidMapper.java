/*
 * Turns one bid JSON object into a Bid. The id, price, adm and impid fields are required and throw
 * JSONException when missing, while the other strings fall back to null.
 */
package com.smaato.sdk.ub.prebid.api.model.response;

import androidx.annotation.NonNull;

import com.smaato.sdk.ub.util.JsonMapper;
import com.smaato.sdk.ub.util.JsonUtils;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BidMapper implements JsonMapper<Bid> {

    @NonNull
    @Override
    public Bid fromJson(@NonNull JSONObject bidJson) throws JSONException {
        // A missing adomain array gives an empty list, so the Bid never gets a null domain list.
        final JSONArray adomainJson = bidJson.optJSONArray("adomain");
        // The price is read as a double and narrowed to float.
        return new Bid(bidJson.getString("id"), (float) bidJson.getDouble("price"), bidJson.getString("adm"), adomainJson == null ? Collections.emptyList() : JsonUtils.fromJsonArray(adomainJson), bidJson.getString("impid"),
                bidJson.optString("bidderName", null), bidJson.optString("cid", null), bidJson.optString("crid", null), bidJson.optString("iurl", null), bidJson.optString("nurl", null));
    }
}
