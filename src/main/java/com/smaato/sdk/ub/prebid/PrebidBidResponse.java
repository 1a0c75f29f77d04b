/*
 * Holds one successful bid. It ties the price, the bid, impression and session ids, and an
 * optional notice URL to the PrebidBidParams it answered. Only price is public, and
 * PrebidBidFactory reads it to build the UBBid.
 */
package com.smaato.sdk.ub.prebid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

public final class PrebidBidResponse {

	@NonNull
	private final PrebidBidParams request;
	@NonNull
	private String bidId;
	@NonNull
	private String impressionId;
	@NonNull
	private String sessionId;
	public final float price;

	@Nullable
	private String nurl;

	PrebidBidResponse(@NonNull final PrebidBidParams params,
					  @NonNull final String bidId,
					  final float price,
					  @NonNull final String impressionId,
					  @NonNull final String sessionId,
					  @Nullable final String nurl) {
		this.request = Objects.requireNonNull(params);
		this.bidId = Objects.requireNonNull(bidId);
		this.price = price;
		this.impressionId = Objects.requireNonNull(impressionId);
		this.sessionId = Objects.requireNonNull(sessionId);
		this.nurl = nurl;
	}
}
