/*
 * Maps a prebid JSON response to a PrebidResponse and hands each element of the seatbid array to
 * the injected SeatbidMapper. One seatbid element that is not an object, or that fails to map,
 * aborts the whole response with JSONException.
 */
package com.smaato.sdk.ub.prebid.api.model.response;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.ub.util.JsonMapper;
import com.smaato.sdk.ub.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PrebidResponseMapper implements JsonMapper<PrebidResponse> {

    @NonNull
    private final SeatbidMapper seatbidMapper;

    public PrebidResponseMapper(@NonNull SeatbidMapper seatbidMapper) {
        this.seatbidMapper = Objects.requireNonNull(seatbidMapper);
    }


    /**
     * id, seatbid and cur are required, and a missing one throws JSONException. A missing bidid
     * or nbr becomes null.
     */
    @NonNull
    @Override
    public PrebidResponse fromJson(@NonNull JSONObject prebidJson) throws JSONException {
        // Values are passed in constructor order (id, seatbid, cur, bidid, nbr); an empty seatbid
        // array gives an empty list.
        return new PrebidResponse(prebidJson.getString("id"),
                JsonUtils.fromJsonArray(prebidJson.getJSONArray("seatbid"), seatbidMapper),
                prebidJson.getString("cur"),
                prebidJson.optString("bidid", null),
                prebidJson.optString("nbr", null)
        );
    }
}
