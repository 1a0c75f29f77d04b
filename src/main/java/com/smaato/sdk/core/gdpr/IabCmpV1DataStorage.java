/*
 * Reads the IAB consent framework v1 values that a consent management platform stores in the given
 * SharedPreferences, and returns them one at a time or bundled into a CmpV1Data object. Each
 * getter reads its key fresh on every call, so getCmpData reflects the preferences as they are at
 * call time. Missing strings default to empty, a missing presence flag defaults to false, and an
 * unmatched GDPR id maps to CMP_GDPR_UNKNOWN. The vendor and purpose lookups treat the parsed
 * consent strings as 1-based rows of '0' and '1' characters.
 */
package com.smaato.sdk.core.gdpr;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;

public final class IabCmpV1DataStorage implements IabCmpDataStorage {

    @NonNull
    private final SharedPreferences defaultSharedPreferences;

    public IabCmpV1DataStorage(@NonNull SharedPreferences defaultSharedPreferences) {
        // Rejecting null here means every later getter can read the preferences without a null
        // check.
        this.defaultSharedPreferences = Objects.requireNonNull(
                defaultSharedPreferences,
                "defaultSharedPreferences must not be null for IabCmpV1DataStorage::new");
    }

    @NonNull
    @Override
    public final CmpData getCmpData() {
        // Each field comes from a separate getter call, so no read is cached between calls to this
        // method.
        return CmpV1Data.builder()
                .setCmpPresent(isCmpPresent())
                .setSubjectToGdpr(getSubjectToGdpr())
                .setConsentString(getConsentString())
                .setVendorsString(getVendorsString())
                .setPurposesString(getPurposesString())
                .build();
    }

    @Override
    public final int getConsentVersion() {
        return 1;
    }

    @Override
    @NonNull
    public final SubjectToGdpr getSubjectToGdpr() {
        // A missing key gives null, and no enum id equals null, so absent or unrecognised values
        // both fall through to CMP_GDPR_UNKNOWN.
        String id = defaultSharedPreferences.getString("IABConsent_SubjectToGDPR", null);
        for (SubjectToGdpr enumValue : SubjectToGdpr.values()) {
            if (enumValue.id.equals(id)) {
                return enumValue;
            }
        }
        return SubjectToGdpr.CMP_GDPR_UNKNOWN;
    }

    @Override
    @NonNull
    public final String getConsentString() {
        return defaultSharedPreferences.getString("IABConsent_ConsentString", "");
    }

    @Override
    public final boolean isCmpPresent() {
        return defaultSharedPreferences.getBoolean("IABConsent_CMPPresent", false);
    }

    @Override
    @NonNull
    public final String getVendorsString() {
        return defaultSharedPreferences.getString("IABConsent_ParsedVendorConsents", "");
    }

    @Override
    @NonNull
    public final String getPurposesString() {
        return defaultSharedPreferences.getString("IABConsent_ParsedPurposeConsents", "");
    }

    @NonNull
    public final boolean getVendorConsentForVendorId(final int vendorId) {
        final String vendorsString = getVendorsString();
        // Position vendorId is 1-based: with "0101", vendorId 2 reads charAt(1), which is '1', so
        // the result is true. With vendorId 5, the length check (4 < 5) returns false before
        // indexing.
        return (vendorsString.length() >= vendorId) && ('1' == vendorsString.charAt(vendorId - 1));
    }

    /**
     * Checks whether consent has been given for the given purpose id.
     *
     * @return true if the purposes string has a '1' at the (1-based) position of the purpose id
     */
    @NonNull
    public final boolean getPurposeConsentForPurposeId(final int purposeId) {
        final String purposesString = getPurposesString();

        // The length check short-circuits first, so a purposes string shorter than purposeId gives
        // false without throwing.
        return (purposesString.length() >= purposeId) && ('1' == purposesString.charAt(purposeId - 1));
    }

}
