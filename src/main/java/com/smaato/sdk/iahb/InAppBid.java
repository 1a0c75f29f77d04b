/*
 * Parses an OpenRTB response string and keeps only the signal data from the first bid of the first
 * seat bid, or null when none exists. The constructor does all the work once, and the getter just
 * returns that result.
 */
package com.smaato.sdk.iahb;

import com.smaato.sdk.core.util.TextUtils;
import com.smaato.sdk.ng.models.response.Bid;
import com.smaato.sdk.ng.models.response.OpenRTBResponse;
import com.smaato.sdk.ng.models.response.SeatBid;

import org.json.JSONObject;

public class InAppBid {
    private String json;
    InAppBid(String json) {
        if(json == null || TextUtils.isEmpty(json)) {this.json = null; return;}
        try {
            OpenRTBResponse openRTBResponse = new OpenRTBResponse(new JSONObject(json));
            // Early returns leave json at its default null, the same result as the failure path.
            if(openRTBResponse.getSeatBids() == null || openRTBResponse.getSeatBids().isEmpty()) return;
            SeatBid seatBid = openRTBResponse.getSeatBids().get(0);
            if(seatBid == null || seatBid.getBids() == null || seatBid.getBids().isEmpty()) return;
            Bid bid = seatBid.getBids().get(0);
            if(bid == null || bid.getExt() == null || bid.getExt().getSignaldata() == null ||
                    TextUtils.isEmpty(bid.getExt().getSignaldata())) return;
            this.json = bid.getExt().getSignaldata();
        } catch (Exception exception) {
            // Malformed JSON or any other exception during lookup also yields null.
            this.json = null;
        }
    }

    public static InAppBid create(String json) {
        return new InAppBid(json);
    }

    /**
     * Returns the extracted signal data, not the original input string.
     */
    public String getJson() {
        return json;
    }
}
