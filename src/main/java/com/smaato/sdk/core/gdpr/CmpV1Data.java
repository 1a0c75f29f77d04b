/*
 * Holds one immutable snapshot of the consent values a CMP stored under the IAB consent framework
 * v1, plus whether a CMP was present. Values are set on the mutable Builder and copied into final
 * fields by build, and the getters return them unchanged. A Builder can be reused, and each build
 * makes a new, independent snapshot.
 */
package com.smaato.sdk.core.gdpr;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;

/**
 * The values of the IAB consent framework v1; build it with {@link #builder()}.
 */
public final class CmpV1Data implements CmpData {

    /**
     * Reported only through isCmpPresent; it is not part of the CmpData interface.
     */
    private final boolean cmpPresent;
    @NonNull
    private final SubjectToGdpr subjectToGdpr;
    @NonNull
    private final String consentString;
    @NonNull
    private final String vendorsString;
    @NonNull
    private final String purposesString;

    private CmpV1Data(@NonNull Builder builder) {
        cmpPresent = builder.cmpPresent;
        // The checks run in field order. So if only vendorsString and purposesString are unset,
        // the failure names vendorsString.
        subjectToGdpr = Objects.requireNonNull(builder.subjectToGdpr, "subjectToGdpr");
        consentString = Objects.requireNonNull(builder.consentString, "consentString");
        vendorsString = Objects.requireNonNull(builder.vendorsString, "vendorsString");
        purposesString = Objects.requireNonNull(builder.purposesString, "purposesString");
    }

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    public boolean isCmpPresent() {
        return cmpPresent;
    }

    @NonNull
    @Override
    public SubjectToGdpr getSubjectToGdpr() {
        return subjectToGdpr;
    }

    @NonNull
    @Override
    public String getConsentString() {
        return consentString;
    }

    @NonNull
    @Override
    public String getPurposesString() {
        return purposesString;
    }

    @NonNull
    @Override
    public String getVendorsString() {
        return vendorsString;
    }

    /**
     * Every value but cmpPresent must be set; {@link #build()} throws a NullPointerException
     * naming the first one missing.
     */
    public static final class Builder {
        /**
         * A primitive, so an unset cmpPresent is simply false rather than a missing value.
         */
        private boolean cmpPresent;
        private SubjectToGdpr subjectToGdpr;
        private String consentString;
        private String vendorsString;
        private String purposesString;

        /**
         * Private, so builder() is the only way to get one.
         */
        private Builder() {
        }

        @NonNull
        public Builder setCmpPresent(boolean cmpPresent) {
            this.cmpPresent = cmpPresent;
            return this;
        }

        @NonNull
        public Builder setSubjectToGdpr(@NonNull SubjectToGdpr subjectToGdpr) {
            this.subjectToGdpr = subjectToGdpr;
            return this;
        }

        @NonNull
        public Builder setConsentString(@NonNull String consentString) {
            this.consentString = consentString;
            return this;
        }

        @NonNull
        public Builder setVendorsString(@NonNull String vendorsString) {
            this.vendorsString = vendorsString;
            return this;
        }

        @NonNull
        public Builder setPurposesString(@NonNull String purposesString) {
            this.purposesString = purposesString;
            return this;
        }

        @NonNull
        public CmpV1Data build() {
            // Each call copies the builder's current values, so later setter calls on the same
            // builder leave data already built unchanged.
            return new CmpV1Data(this);
        }
    }
}
