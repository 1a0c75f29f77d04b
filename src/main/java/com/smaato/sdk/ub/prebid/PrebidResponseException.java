/*
 * Checked exception whose message describes a rejected prebid response.
 */
package com.smaato.sdk.ub.prebid;

import androidx.annotation.NonNull;

final class PrebidResponseException extends Exception {
    PrebidResponseException(@NonNull String message) {
        super(message);
    }
}
