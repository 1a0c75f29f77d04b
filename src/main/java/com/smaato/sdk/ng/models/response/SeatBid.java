package com.smaato.sdk.ng.models.response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A seat bid of an OpenRTB bid response: its bids ("bid").
 */
public class SeatBid {
    private final List<Bid> bids;

    public SeatBid(JSONObject json) throws JSONException {
        JSONArray array = json.optJSONArray("bid");
        if (array == null) {
            bids = null;
            return;
        }
        bids = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            bids.add(new Bid(array.getJSONObject(i)));
        }
    }

    /**
     * Null when the seat bid has no "bid".
     */
    public List<Bid> getBids() {
        return bids;
    }
}
