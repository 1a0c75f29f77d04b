package com.smaato.sdk.ub.config.dns;

import androidx.annotation.NonNull;

/**
 * A DNS query got no answer.
 */
public final class DnsException extends Exception {

    public DnsException(@NonNull String message) {
        super(message);
    }
}
