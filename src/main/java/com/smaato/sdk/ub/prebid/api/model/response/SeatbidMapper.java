/*
 * Turns one seatbid JSON object into a Seatbid by mapping each entry of its required bid array
 * through the BidMapper. A missing bid array throws JSONException; a missing seat gives null.
 */
package com.smaato.sdk.ub.prebid.api.model.response;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.ub.util.JsonMapper;
import com.smaato.sdk.ub.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SeatbidMapper implements JsonMapper<Seatbid> {

    @NonNull
    private final BidMapper bidMapper;

    public SeatbidMapper(@NonNull BidMapper bidMapper) {
        // A null mapper is rejected when the mapper is built, not on the first parse.
        this.bidMapper = Objects.requireNonNull(bidMapper);
    }

    @NonNull
    @Override
    public Seatbid fromJson(@NonNull JSONObject seatBidJson) throws JSONException {
        return new Seatbid(JsonUtils.fromJsonArray(seatBidJson.getJSONArray("bid"), bidMapper),
                seatBidJson.optString("seat", null)
        );
    }
}
