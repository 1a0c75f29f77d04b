/*
 * Turns a successful prebid response into a UBBid. It picks the SMAATO bidder entry from the ad
 * unit config and lets the PrebidModule compute a cpm from the response price and the two price
 * floors. It then pairs that cpm with a string built from the configured format pattern.
 */
package com.smaato.sdk.ub.prebid;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.collections.Lists;
import com.smaato.sdk.ub.UBBid;
import com.smaato.sdk.ub.config.AdUnitConfig;
import com.smaato.sdk.ub.config.BidderConfig;

class PrebidBidFactory {

	@NonNull
	private final String priceFormat;
	@NonNull
	private final PrebidModule priceCalculator;

	PrebidBidFactory(@NonNull String priceFormat, @NonNull PrebidModule priceCalculator) {
		this.priceFormat = Objects.requireNonNull(priceFormat);
		this.priceCalculator = priceCalculator;
	}

	@NonNull
	final UBBid createBid(@NonNull AdUnitConfig config, @NonNull PrebidBidResponse bidResponse) {
		// The config must list a bidder named SMAATO in any case, or requireNonNull fails here.
		BidderConfig bidderConfig = Objects.requireNonNull(Lists.filterFirst(config.getBidders(), SmaatoBidderFilter.getInstance()));

		final float cpm = priceCalculator.roundPrice(bidResponse.price, bidderConfig.priceFloor, config.getPriceFloor());
		// The one rounded cpm feeds both the numeric value and the formatted string, so the two
		// agree; with a pattern such as "%.2f", a cpm of 1.5 gives "1.50".
		return new UBBid(cpm, String.format(priceFormat, cpm));
	}
}
