package com.smaato.sdk.ub.prebid;

import com.smaato.sdk.core.util.fi.Predicate;
import com.smaato.sdk.ub.config.BidderConfig;

/**
 * Stateless singleton matching bidders named SMAATO, ignoring case. Every value tested must be a
 * BidderConfig, or the cast throws.
 */
final class SmaatoBidderFilter implements Predicate {

	private final static SmaatoBidderFilter instance = new SmaatoBidderFilter();

	@Override
	public final boolean test(Object value) {
		BidderConfig bidderConfig = (BidderConfig) value;

		return bidderConfig.name.equalsIgnoreCase("SMAATO");
	}

	private SmaatoBidderFilter() {
	}

	static Predicate getInstance() {
		return instance;
	}
}
