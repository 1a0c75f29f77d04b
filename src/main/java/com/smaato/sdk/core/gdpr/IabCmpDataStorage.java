package com.smaato.sdk.core.gdpr;

import androidx.annotation.NonNull;

/**
 * Reads the consent that a consent management platform (CMP) stored on the device.
 */
public interface IabCmpDataStorage {

    /**
     * All stored values at the moment of the call.
     */
    @NonNull
    CmpData getCmpData();

    /**
     * Version of the IAB consent framework whose keys are read.
     */
    int getConsentVersion();

    @NonNull
    SubjectToGdpr getSubjectToGdpr();

    /**
     * The stored consent string, or "" when there is none.
     */
    @NonNull
    String getConsentString();

    boolean isCmpPresent();

    /**
     * One '0' or '1' per vendor id, starting with vendor 1; "" when there is none.
     */
    @NonNull
    String getVendorsString();

    /**
     * One '0' or '1' per purpose id, starting with purpose 1; "" when there is none.
     */
    @NonNull
    String getPurposesString();
}
