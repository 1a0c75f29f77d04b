package com.smaato.sdk.core.gdpr;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.sys.LocationAware;

import java.util.Map;

/**
 * The user's GDPR status and consent, with the decision for each {@link PiiParam}.
 */
public final class SomaGdprData {

    @NonNull
    private final SubjectToGdpr subjectToGdpr;
    @NonNull
    private final String consentString;
    @NonNull
    private final Map<PiiParam, Boolean> piiParamToConsentMap;

    /**
     * The location access and the consent framework version are accepted as the GDPR utils pass
     * them; nothing reads them back.
     */
    public SomaGdprData(@NonNull SubjectToGdpr subjectToGdpr,
                        @NonNull String consentString,
                        @NonNull Map<PiiParam, Boolean> piiParamToConsentMap,
                        @NonNull LocationAware locationAware,
                        int version) {
        this.subjectToGdpr = Objects.requireNonNull(subjectToGdpr);
        this.consentString = Objects.requireNonNull(consentString);
        this.piiParamToConsentMap = Objects.requireNonNull(piiParamToConsentMap);
    }

    /**
     * False for a parameter without a decision.
     */
    public boolean isUsageAllowedFor(@NonNull PiiParam piiParam) {
        return Boolean.TRUE.equals(piiParamToConsentMap.get(piiParam));
    }

    /**
     * The consent string as stored by the CMP; "" when there is none.
     */
    @NonNull
    public String getConsentString() {
        return consentString;
    }

    /**
     * Whether GDPR applies: null when unknown.
     */
    @Nullable
    public Boolean isGdprEnabled() {
        switch (subjectToGdpr) {
            case CMP_GDPR_ENABLED: return true;
            case CMP_GDPR_DISABLED: return false;
            default: return null;
        }
    }
}
