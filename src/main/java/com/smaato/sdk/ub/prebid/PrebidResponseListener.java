/*
 * Carries PrebidLoader's result back to the caller. One listener is created per requestBid call,
 * holding the bidder, the caller's callback and the ad unit config used for that request. On
 * success it builds the bid through the bidder's factory. On failure it first sends an error
 * report, then maps the failure to a UBBidRequestError before calling back.
 */
package com.smaato.sdk.ub.prebid;

import com.smaato.sdk.core.util.Either;
import com.smaato.sdk.ub.UBBid;
import com.smaato.sdk.ub.UBBidRequestError;
import com.smaato.sdk.ub.config.AdUnitConfig;
import com.smaato.sdk.ub.errorreporter.ReportBatch;

final class PrebidResponseListener implements PrebidLoader.ResultCallback {

	private final PrebidBidder.BidCallback bidCallback;
	private final AdUnitConfig       adUnitConfig;
	private final PrebidBidder        bidRequestor;

	private PrebidResponseListener(final PrebidBidder requestor,
								   final PrebidBidder.BidCallback callback,
								   final AdUnitConfig unitConfig) {
		this.bidRequestor = requestor;
		this.bidCallback = callback;
		this.adUnitConfig = unitConfig;
	}

	@Override
	public final void onResult(final Either<PrebidBidResponse, PrebidFailureResult> result) {
		// Both sides of the Either are read. A success wins if both are set, and if neither is set
		// the callback is never called.
		final PrebidBidResponse successResponse = result.left();
		final PrebidFailureResult failureResponse = result.right();

		if (successResponse != null) {
			final UBBid bidInfo =  bidRequestor.bidFactory.createBid(adUnitConfig, successResponse);
			bidCallback.onResult(bidInfo, null);
		} else if (failureResponse != null) {
			final ReportBatch errorReport = bidRequestor.errorCreator.buildErrorReport(failureResponse.error.getErrorType(), failureResponse.request);
			bidRequestor.errorReporter.report(errorReport);
			final UBBidRequestError error = PrebidErrorMapper.toBidRequestError(failureResponse);
			bidCallback.onResult(null, error);
		}
	}

	public static PrebidLoader.ResultCallback create(final PrebidBidder requestor,
													 final PrebidBidder.BidCallback callback,
													 final AdUnitConfig unitConfig) {
		return new PrebidResponseListener(requestor, callback, unitConfig);
	}
}
