/*
 * Supplies the one shared predicate PrebidBidFactory uses to pick the bidder config whose price
 * floor feeds bid rounding.
 */
package com.smaato.sdk.ub.prebid;

import com.smaato.sdk.core.util.fi.Predicate;
import com.smaato.sdk.ub.config.BidderConfig;

/**
 * Stateless singleton matching bidders named SMAATO, ignoring case.
 */
final class SmaatoBidderFilter implements Predicate<BidderConfig> {

	private final static SmaatoBidderFilter instance = new SmaatoBidderFilter();

	@Override
	public final boolean test(BidderConfig bidderConfig) {
		// A null name throws NullPointerException here.
		return bidderConfig.name.equalsIgnoreCase("SMAATO");
	}

	private SmaatoBidderFilter() {
	}

	static Predicate<BidderConfig> getInstance() {
		return instance;
	}
}
