/*
 * Builds a bid from a loaded Ad: the price comes from the "pn_bid" entry of the ad's
 * header-bidding keywords bundle, and a metadata map holds the caller's unique id, the ad's
 * session id and an expiry time. Both are fixed once at construction and then only read through
 * the getters.
 */
package com.smaato.sdk.ub;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.smaato.sdk.ng.models.Ad;
import com.smaato.sdk.ng.utils.HeaderBiddingUtils;
import com.smaato.sdk.ng.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class UBBid {

    /**
     * Lifetime in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private static final long DEFAULT_EXPIRATION_TIMESTAMP = 5 * 60 * 1000; // 5 min

    private double bidPrice;
    @NonNull
    private final Map<String, Object> metadata;

    public static final class MetadataKeys {
        public static final String UNIQUE_ID = "sma_ub_unique_id";
        public static final String SESSION_ID = "sma_ub_session_id";
        public static final String EXPIRATION_TIMESTAMP = "sma_ub_expiration_timestamp";
    }

    public UBBid(Ad ad, String uniqueId) {
        Bundle bidMetaData = HeaderBiddingUtils.getHeaderBiddingKeywordsBundle(ad);
        String price = bidMetaData.getString("pn_bid");
        try {
            // A missing "pn_bid" gives 0; an unparseable one is logged and leaves the field's
            // default 0.0.
            bidPrice = price != null ? Double.parseDouble(price) : 0;
        } catch (Exception e) {
            Logger.e(UBBid.class.getSimpleName(), e.getMessage());
        }
        metadata = buildMetadata(ad, uniqueId);
    }

    @NonNull
    private Map<String, Object> buildMetadata(Ad ad, String uniqueId) {
        Map<String, Object> ubMap = new HashMap<>();
        ubMap.put(MetadataKeys.UNIQUE_ID, uniqueId);
        ubMap.put(MetadataKeys.SESSION_ID, ad.getSessionId());
        // The expiry is counted from construction time, so an ad built at 1000 ms expires at
        // 301000 ms.
        long calculatedExpirationTimeStamp = System.currentTimeMillis() + DEFAULT_EXPIRATION_TIMESTAMP;
        ubMap.put(MetadataKeys.EXPIRATION_TIMESTAMP, calculatedExpirationTimeStamp);
        return ubMap;
    }

    @NonNull
    public Map<String, Object> getMetadata() {
        return metadata;
    }

    public double getBidPrice() {
        return bidPrice;
    }
}
