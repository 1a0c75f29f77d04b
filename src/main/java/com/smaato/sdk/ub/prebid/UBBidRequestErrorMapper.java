/*
 * Converts a loader failure into the public UBBidRequestError. No-connection, network and timeout
 * failures become NETWORK_ERROR, and every other error becomes INTERNAL_ERROR. Publisher, ad space
 * and banner size are copied from the failed request.
 */
package com.smaato.sdk.ub.prebid;

import androidx.annotation.NonNull;

import com.smaato.sdk.ub.UBBidRequestError;
import com.smaato.sdk.ub.UBError;

class UBBidRequestErrorMapper {

    @NonNull
    static UBBidRequestError map(@NonNull PrebidError error) {
        final UBError ubError;
        switch (error.error) {
            case NO_CONNECTION:
            case NETWORK:
            case TIMEOUT:
                ubError = UBError.NETWORK_ERROR;
                break;
            default:
                ubError = UBError.INTERNAL_ERROR;
        }

        return new UBBidRequestError(
                ubError,
                error.prebidRequest.publisherId,
                error.prebidRequest.adSpaceId,
                error.prebidRequest.bannerSize
        );
    }
}
