/*
 * Unchecked exception that carries only a message.
 */
package com.smaato.sdk.ub.prebid.api;

import androidx.annotation.NonNull;

public final class PrebidApiException extends RuntimeException {
	public PrebidApiException(@NonNull String message) {
		super(message);
	}
}
