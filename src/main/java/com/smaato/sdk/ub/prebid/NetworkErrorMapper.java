/*
 * Translates network layer error codes into the prebid error types reported to loader callbacks,
 * usable both as a static helper and as a Function.
 */
package com.smaato.sdk.ub.prebid;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.api.ApiConnector;
import com.smaato.sdk.core.network.NetworkClient;
import com.smaato.sdk.core.util.fi.Function;
import com.smaato.sdk.ub.prebid.PrebidLoader.PrebidErrorType;

class NetworkErrorMapper implements Function<NetworkClient.Error, PrebidErrorType> {

    /**
     * Maps a network error to the PrebidErrorType of a failed prebid.
     *
     * @param error network error
     * @return matching PrebidErrorType
     */
    @NonNull
    public static PrebidErrorType mapError(@NonNull NetworkClient.Error error) {
        // Switching on a null error throws NullPointerException before any case is checked.
        switch (error) {
            case TIMEOUT:
                return PrebidErrorType.TIMEOUT;
            case NO_NETWORK_CONNECTION:
                return PrebidErrorType.NO_CONNECTION;
            case CANCELLED:
                return PrebidErrorType.CANCELLED;
            // Input/output failures, too many redirects and generic failures all collapse into the
            // single NETWORK type.
            case IO_ERROR:
            case IO_TOO_MANY_REDIRECTS:
            case GENERIC:
                return PrebidErrorType.NETWORK;
        }

        // Reached only for error values not listed above, so the caller gets an
        // IllegalArgumentException instead of a result.
        final String message = String.format("Unexpected %s : %s", ApiConnector.class.getSimpleName(), ApiConnector.Error.class.getSimpleName());
        throw new IllegalArgumentException(message);
    }

    @NonNull
    @Override
    public PrebidErrorType apply(@NonNull NetworkClient.Error error) {
        // Delegates to the static mapping, so both entry points give the same answer.
        return mapError(error);
    }
}
