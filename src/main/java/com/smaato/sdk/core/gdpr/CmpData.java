package com.smaato.sdk.core.gdpr;

import androidx.annotation.NonNull;

/**
 * The consent values a CMP stored, as read at one moment.
 */
public interface CmpData {

    @NonNull
    SubjectToGdpr getSubjectToGdpr();

    @NonNull
    String getConsentString();

    @NonNull
    String getPurposesString();

    @NonNull
    String getVendorsString();
}
