/*
 * Maps a loader failure to the public error type. No-connection, network and timeout errors become
 * NETWORK_ERROR and every other type becomes INTERNAL_ERROR, each tagged with the failed request's
 * publisher, ad space and banner size.
 */
package com.smaato.sdk.ub.prebid;

import androidx.annotation.NonNull;

import com.smaato.sdk.ub.UBBidRequestError;
import com.smaato.sdk.ub.UBError;

class PrebidErrorMapper {

	@NonNull
	static UBBidRequestError toBidRequestError(@NonNull final PrebidFailureResult failureResult) {
		UBError error;
		switch (failureResult.error.getErrorType()) {
			case NO_CONNECTION:
			case NETWORK:
			case TIMEOUT:
				error = UBError.NETWORK_ERROR;
				break;
			default:
				error = UBError.INTERNAL_ERROR;
				break;
		}

		return new UBBidRequestError(error, failureResult.request.publisherId,  failureResult.request.adSpaceId, failureResult.request.bannerSize);
	}
}
