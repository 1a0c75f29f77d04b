/*
 * Reads an OpenRTB bid response's seat bids into SeatBid objects, each of which reads its own
 * bids.
 */
package com.smaato.sdk.ng.models.response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An OpenRTB bid response: its seat bids ("seatbid").
 */
public class OpenRTBResponse {
    private final List<SeatBid> seatBids;

    public OpenRTBResponse(JSONObject json) throws JSONException {
        JSONArray array = json.optJSONArray("seatbid");
        // An absent "seatbid", or one that is not an array, leaves the list null rather than
        // empty.
        if (array == null) {
            seatBids = null;
            return;
        }
        seatBids = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws JSONException on an element that is not an object.
            seatBids.add(new SeatBid(array.getJSONObject(i)));
        }
    }

    /**
     * Null when the response has no "seatbid".
     */
    public List<SeatBid> getSeatBids() {
        return seatBids;
    }
}
