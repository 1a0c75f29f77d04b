/*
 * Builds AdMob AdError objects that report an invalid request, pairing the caller's message with
 * the invalid-request code and a fixed Smaato SDK error domain.
 */
package com.smaato.sdk.adapters.admob;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;

public class SMAAdError {

    public static final String DOMAIN = "com.smaato.android.sdk";

    public static AdError createInvalidRequestError(String message) {
        int errorCode = AdRequest.ERROR_CODE_INVALID_REQUEST;
        return new AdError(errorCode, message, DOMAIN);
    }
}
