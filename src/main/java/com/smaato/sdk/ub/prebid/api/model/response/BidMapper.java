package com.smaato.sdk.ub.prebid.api.model.response;

import androidx.annotation.NonNull;

import com.smaato.sdk.ub.util.JsonMapper;
import com.smaato.sdk.ub.util.JsonUtils;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BidMapper implements JsonMapper<Bid> {

    /**
     * id, price, adm and impid are required, and a missing one throws JSONException. A missing
     * adomain gives an empty list; the other optional strings become null.
     */
    @NonNull
    @Override
    public Bid fromJson(@NonNull JSONObject seatBidJson) throws JSONException {
        final JSONArray adomainJson = seatBidJson.optJSONArray("adomain");
        return new Bid(seatBidJson.getString("id"), (float) seatBidJson.getDouble("price"), seatBidJson.getString("adm"), adomainJson == null ? Collections.emptyList() : JsonUtils.fromJsonArray(adomainJson), seatBidJson.getString("impid"),
                seatBidJson.optString("bidderName", null), seatBidJson.optString("cid", null), seatBidJson.optString("crid", null), seatBidJson.optString("iurl", null), seatBidJson.optString("nurl", null));
    }
}
