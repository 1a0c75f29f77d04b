/*
 * Builds SomaGdprData from a CMP v1 consent snapshot by deciding, for each PiiParam, whether that
 * data may be used. The decision switches on the GDPR subject state. Disabled allows everything.
 * Enabled and unknown first test the consent string, then whether the purposes and vendors strings
 * are well-formed '0'/'1' rows, and only then call canAccessPrivateData, which needs the vendor
 * bit at position 82 plus per-parameter purpose bits. The resulting map goes to the SomaGdprData
 * constructor together with the stored LocationAware and version 1.
 */
package com.smaato.sdk.core.gdpr;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.sys.LocationAware;

import java.util.EnumMap;

public final class SomaGdprV1Utils implements SomaGdprUtils {

    /**
     * This class never reads it; it is only passed on to each SomaGdprData it creates.
     */
    private final LocationAware locationAware;

    SomaGdprV1Utils(@NonNull LocationAware locationAware) {
        this.locationAware = locationAware;
    }

    @NonNull
    @Override
    public final SomaGdprData createSomaGdprData(@NonNull CmpData cmpData) {
        Objects.requireNonNull(cmpData, "cmpData must not be null for SomaGdprData::from");
        SubjectToGdpr subjectToGdpr = cmpData.getSubjectToGdpr();
        String consentString = cmpData.getConsentString();
        // The loop below puts an entry for every PiiParam constant, so the map is complete.
        EnumMap<PiiParam, Boolean> piiParamToConsentMap = new EnumMap<>(PiiParam.class);
        for (PiiParam piiParam : PiiParam.values()) {
            boolean allowed;
            // The subject state is read again for each parameter, but all parameters take the same
            // branch.
            switch (cmpData.getSubjectToGdpr()) {
                case CMP_GDPR_DISABLED:
                    allowed = true;
                    break;
                case CMP_GDPR_ENABLED:
                    String enabledConsentString = cmpData.getConsentString();

                    // With GDPR enabled, an empty consent string or "0" denies every parameter.
                    if (enabledConsentString.isEmpty() || enabledConsentString.equals("0")) { // Consent string is empty or 0
                        allowed = false;
                    } else if (enabledConsentString.equals("1")) { // Consent string is 1
                        // A consent string of "1" allows every parameter except GPS.
                        if (piiParam == PiiParam.GPS) {
                            allowed = false;
                        } else {
                            allowed = true;
                        }
                    } else {
                        String purposesString = cmpData.getPurposesString();
                        // A malformed purposes string such as "1a0" fails the [01]+ match and
                        // allows the parameter instead of denying it.
                        if (purposesString.isEmpty() || !purposesString.matches("[01]+")) { // Purpose String is empty or not in 1010101 format
                            allowed = true;
                        } else {
                            String vendorsString = cmpData.getVendorsString();
                            // Vendors is only checked after purposes has matched, so both rows
                            // must be well-formed before bit lookups happen.
                            if (vendorsString.isEmpty() || !vendorsString.matches("[01]+")) { // Vendor String is empty or not in 1010101 format
                                allowed = true;
                            } else {
                                // Check if we have consent for given vendor and purpose/iabv1feature :
                                allowed = canAccessPrivateData(cmpData,  piiParam);
                            }
                        }
                    }
                    break;
                // Covers CMP_GDPR_UNKNOWN and any other state. Unlike the enabled branch, an empty
                // string, "0" or "1" allows every parameter, including GPS.
                default: {
                    String unknownConsentString = cmpData.getConsentString();

                    if (unknownConsentString.isEmpty() || unknownConsentString.equals("0")
                            || unknownConsentString.equals("1")) { // Consent string is empty, 0 or 1
                        allowed = true;
                    } else {
                        String unknownPurposesString = cmpData.getPurposesString();
                        if (unknownPurposesString.isEmpty() || !unknownPurposesString.matches("[01]+")) { // Purpose String is empty or not in 1010101 format
                            allowed = true;
                        } else {
                            String unknownVendorsString = cmpData.getVendorsString();
                            if (unknownVendorsString.isEmpty() || !unknownVendorsString.matches("[01]+")) { // Vendor String is empty or not in 1010101 format
                                allowed = true;
                            } else {
                                // Check if we have consent for given vendor and purpose/iabv1feature :
                                allowed = canAccessPrivateData(cmpData, piiParam);
                            }
                        }
                    }
                    break;
                }
            }
            // The value stored is the one set by whichever branch ran for this parameter.
            piiParamToConsentMap.put(piiParam, allowed);
        }

        return new SomaGdprData(
                subjectToGdpr,
                consentString,
                piiParamToConsentMap,
                locationAware,
                1
        );
    }

    @VisibleForTesting
    private static boolean isConsentGiven(@NonNull String consentsString, final int positionToCheck) {
        // Positions are 1-based: for "101", position 3 reads charAt(2), which is '1', so the
        // result is true. Position 0 or 4 gives false without indexing.
        return positionToCheck <= consentsString.length()
                && positionToCheck > 0
                && '1' == consentsString.charAt(positionToCheck - 1);
    }

    private static boolean canAccessPrivateData(@NonNull CmpData cmpData, @NonNull PiiParam piiParam) {
        boolean privateDataAccessAllowed = false;
        // If the vendors string is shorter than 82 characters or has '0' there, every parameter
        // stays false.
        if (isConsentGiven(cmpData.getVendorsString(), 82)) {
            // There is no default case, so a PiiParam not listed below keeps the initial false.
            switch (piiParam) {
                case GENDER:
                case AGE:
                case ZIP:
                case GPS:
                case DEVICE_MODEL:
                    privateDataAccessAllowed = isConsentGiven(cmpData.getPurposesString(), CmpV1Purpose.AD_SELECTION_DELIVER_REPORTING.id);
                    break;
                case GOOGLE_AD_ID:
                case LOAD_ADS:
                    // Ad ID and ad loading need both purpose bits, while the parameters above need
                    // only the ad-selection purpose.
                    privateDataAccessAllowed = isConsentGiven(cmpData.getPurposesString(), CmpV1Purpose.AD_SELECTION_DELIVER_REPORTING.id)
                                                && isConsentGiven(cmpData.getPurposesString(), CmpV1Purpose.INFORMATION_STORAGE_AND_ACCESS.id);
                    break;
            }
        }
        return privateDataAccessAllowed;
    }
}
