package com.smaato.sdk.ub.prebid;

import androidx.annotation.NonNull;

/**
 * Checked exception that carries only a message, with no cause.
 */
final class PrebidException2 extends Exception {
	PrebidException2(@NonNull String message) {
		super(message);
	}
}
