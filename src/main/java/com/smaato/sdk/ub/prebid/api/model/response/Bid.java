/*
 * Holds one parsed bid. The constructor rejects a null id, markup, adomain or impression id with a
 * NullPointerException, while the remaining fields may be null. Only the markup and the price are
 * exposed publicly.
 */
package com.smaato.sdk.ub.prebid.api.model.response;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.collections.Lists;

import java.util.List;
import java.util.Objects;

public final class Bid
{
    @Nullable
    private String campaignId;
    @NonNull
    public final String markup;
    @NonNull
    private String impressionId;
    @NonNull
    private List<String> adomain;
    @NonNull
    private String id;
    @Nullable
    private String imageUrl;
    @Nullable
    private String bidderName;
    /**
     * A float, narrowed by BidParser from the JSON double.
     */
    public final float price;
    @Nullable
    private String creativeId;
    @Nullable
    private String notifyUrl;
    
    public Bid(@NonNull final String id, final float price, @NonNull final String adm, @NonNull final List<String> adomain, @NonNull final String impid, @Nullable final String bidderName, @Nullable final String cid, @Nullable final String crid, @Nullable final String iurl, @Nullable final String nurl) {
        this.id = Objects.requireNonNull(id);
        this.price = price;
        this.markup = Objects.requireNonNull(adm);
        // Wrapped by Lists.toImmutableList after the null check, so the stored domain list cannot
        // be changed through this field.
        this.adomain = Lists.toImmutableList(Objects.requireNonNull(adomain));
        this.impressionId = Objects.requireNonNull(impid);
        this.bidderName = bidderName;
        this.campaignId = cid;
        this.creativeId = crid;
        this.imageUrl = iurl;
        this.notifyUrl = nurl;
    }
}
