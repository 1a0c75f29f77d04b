/*
 * Turns one seat-bid JSON object into a SeatBid by running each element of its "bid" array through
 * the injected BidParser. BidResponseParser uses it for every element of "seatbid".
 */
package com.smaato.sdk.ub.prebid.api.model.response;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.ub.JsonUtils;
import com.smaato.sdk.ub.util.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class SeatBidParser implements JsonConverter
{
    /**
     * One instance serves every seat this parser handles, so it is held for the parser's lifetime.
     */
    @NonNull
    private final BidParser bidParser;
    
    public SeatBidParser(@NonNull final BidParser bidParser) {
        this.bidParser = Objects.requireNonNull(bidParser);
    }
    
    @Override
    @NonNull
    public final Object parse(@NonNull final JSONObject jsonObject) throws JSONException {
        // A missing "bid" array throws JSONException. A missing "seat" becomes null.
        return new SeatBid(JsonUtils.toList(jsonObject.getJSONArray("bid"), this.bidParser), jsonObject.optString("seat", null));
    }
}
