package com.smaato.sdk.core.gdpr;

import androidx.annotation.NonNull;

/**
 * Whether GDPR applies to the user, as the CMP stored it ("IABConsent_SubjectToGDPR" in v1).
 */
public enum SubjectToGdpr {
    CMP_GDPR_ENABLED("1"),
    CMP_GDPR_DISABLED("0"),
    /**
     * The CMP stored nothing, or a value other than "0" and "1".
     */
    CMP_GDPR_UNKNOWN("-1");

    /**
     * The stored value that stands for this constant.
     */
    @NonNull
    public final String id;

    SubjectToGdpr(@NonNull String id) {
        this.id = id;
    }
}
