package com.smaato.sdk.ub.config.dns;

import androidx.annotation.NonNull;

/**
 * A TXT record.
 */
public final class TXT {

    @NonNull
    private final String text;

    TXT(@NonNull String text) {
        this.text = text;
    }

    /**
     * The record's strings joined.
     */
    @NonNull
    public String getText() {
        return text;
    }
}
