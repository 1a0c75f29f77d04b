/*
 * Immutable value object of optional targeting data. The Builder collects values through chained
 * setters, and build() copies them into final fields. Equality and hash code are defined over all
 * nine values together, so two instances with the same settings are equal.
 */
package com.smaato.sdk.core.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.Gender;
import com.smaato.sdk.core.LatLng;

import java.util.Arrays;

/**
 * What the publisher tells about the user for targeting; every value is optional. Build it with
 * {@link Builder}.
 */
public final class UserInfo {

    @Nullable
    private final String keywords;
    @Nullable
    private final String searchQuery;
    @Nullable
    private final Gender gender;
    @Nullable
    private final Integer age;
    @Nullable
    private final LatLng latLng;
    @Nullable
    private final String region;
    @Nullable
    private final String zip;
    @Nullable
    private final String language;
    private final boolean coppa;

    /**
     * Reads the builder's fields once. Setting the builder later leaves this instance unchanged,
     * though a LatLng object is shared, not copied.
     */
    private UserInfo(@NonNull Builder builder) {
        keywords = builder.keywords;
        searchQuery = builder.searchQuery;
        gender = builder.gender;
        age = builder.age;
        latLng = builder.latLng;
        region = builder.region;
        zip = builder.zip;
        language = builder.language;
        coppa = builder.coppa;
    }

    @Nullable
    public String getKeywords() {
        return keywords;
    }

    @Nullable
    public String getSearchQuery() {
        return searchQuery;
    }

    @Nullable
    public Gender getGender() {
        return gender;
    }

    /**
     * There is no range check: the value is any Integer the publisher set, or null.
     */
    @Nullable
    public Integer getAge() {
        return age;
    }

    @Nullable
    public LatLng getLatLng() {
        return latLng;
    }

    @Nullable
    public String getRegion() {
        return region;
    }

    @Nullable
    public String getZip() {
        return zip;
    }

    @Nullable
    public String getLanguage() {
        return language;
    }

    /**
     * Whether the app is directed to children (COPPA).
     */
    public boolean getCoppa() {
        return coppa;
    }

    /**
     * Null and other types give false through instanceof. Arrays.equals compares element by
     * element with null-safe equals, with coppa boxed to Boolean. For example, two instances built
     * with only keywords "a" are equal, and they differ once one of them sets coppa to true.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof UserInfo && Arrays.equals(values(), ((UserInfo) o).values());
    }

    @Override
    public int hashCode() {
        // Hashes the same array that equals compares, so equal instances get equal hash codes.
        return Arrays.hashCode(values());
    }

    @NonNull
    private Object[] values() {
        // A field left out of this array would be ignored by both equals and hashCode. The order
        // only has to match on both sides, which sharing this one method guarantees.
        return new Object[]{keywords, searchQuery, gender, age, latLng, region, zip, language, coppa};
    }

    /**
     * Unset values stay null and coppa stays false; no setter validates its input.
     */
    public static final class Builder {
        private String keywords;
        private String searchQuery;
        private Gender gender;
        private Integer age;
        private LatLng latLng;
        private String region;
        private String zip;
        private String language;
        private boolean coppa;

        @NonNull
        public Builder setKeywords(@Nullable String keywords) {
            this.keywords = keywords;
            return this;
        }

        @NonNull
        public Builder setSearchQuery(@Nullable String searchQuery) {
            this.searchQuery = searchQuery;
            return this;
        }

        @NonNull
        public Builder setGender(@Nullable Gender gender) {
            this.gender = gender;
            return this;
        }

        @NonNull
        public Builder setAge(@Nullable Integer age) {
            this.age = age;
            return this;
        }

        @NonNull
        public Builder setLatLng(@Nullable LatLng latLng) {
            this.latLng = latLng;
            return this;
        }

        @NonNull
        public Builder setRegion(@Nullable String region) {
            this.region = region;
            return this;
        }

        @NonNull
        public Builder setZip(@Nullable String zip) {
            this.zip = zip;
            return this;
        }

        @NonNull
        public Builder setLanguage(@Nullable String language) {
            this.language = language;
            return this;
        }

        @NonNull
        public Builder setCoppa(boolean coppa) {
            this.coppa = coppa;
            return this;
        }

        @NonNull
        public UserInfo build() {
            // Each call makes a new instance, so the builder can be changed and built again
            // without affecting earlier results.
            return new UserInfo(this);
        }
    }
}
