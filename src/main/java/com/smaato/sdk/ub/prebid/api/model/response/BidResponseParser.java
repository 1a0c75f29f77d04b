/*
 * Parses a full response object into a BidResponse. Each entry of the "seatbid" array is handed to
 * the injected SeatBidParser through JsonUtils.toList. Any JSONException from a nested parser
 * passes out of parseBidResponse.
 */
package com.smaato.sdk.ub.prebid.api.model.response;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.ub.JsonUtils;
import com.smaato.sdk.ub.util.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class BidResponseParser implements JsonConverter
{
    @NonNull
    private final SeatBidParser seatBidParser;
    
    /**
     * Fails fast with a NullPointerException when no seat bid parser is given.
     */
    public BidResponseParser(@NonNull final SeatBidParser seatBidParser) {
        this.seatBidParser = Objects.requireNonNull(seatBidParser);
    }
    
    @NonNull
    public final BidResponse parseBidResponse(@NonNull final JSONObject jsonObject) throws JSONException {
        // Only "bidid" and "nbr" are optional. A missing "id", "seatbid" or "cur" throws
        // JSONException; bidId may be null here.
        return new BidResponse(jsonObject.getString("id"), JsonUtils.toList(jsonObject.getJSONArray("seatbid"), this.seatBidParser), jsonObject.getString("cur"), jsonObject.optString("bidid", null), jsonObject.optString("nbr", null));
    }
    
    /**
     * The untyped JsonConverter form; callers that want a BidResponse can call parseBidResponse
     * directly.
     */
    @Override
    @NonNull
    public final Object parse(@NonNull final JSONObject jsonObject) throws JSONException {
        return this.parseBidResponse(jsonObject);
    }
}
