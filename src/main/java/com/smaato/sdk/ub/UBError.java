/*
 * Categories of bid-request failure, each carrying a fixed human-readable description.
 */
package com.smaato.sdk.ub;

import androidx.annotation.NonNull;

public enum UBError {
    NOT_INITIALISED("Unified Bidding is not initialized. UnifiedBidding.enable() should be called before doing a prebid request"),
    INVALID_REQUEST("Invalid or missing required params for bid request (e.g. no PublisherId or AdSpaceId)"),
    MISSING_DEPENDENCY("A required dependency not found"),
    NETWORK_ERROR("Prebid request has not been completed due to a network connectivity issue."),
    INTERNAL_ERROR("An internal error happened (e.g. the ad server responded with an invalid response).");

    @NonNull
    private final String description;

    UBError(@NonNull String description) {
        this.description = description;
    }

    @Override
    public final String toString() {
        // Prints the constant name in brackets before its description, e.g. NETWORK_ERROR gives
        // "[NETWORK_ERROR]: Prebid request has not been completed due to a network connectivity
        // issue."
        return String.format("[%s]: %s", name(), description);
    }
}
