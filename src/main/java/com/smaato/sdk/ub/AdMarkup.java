/*
 * Holds a bid's creative markup with its ad format, expiry, session id and ad space id, fields
 * read directly within the package. Instances are made only through Builder, whose setters may be
 * called in any order before build, which checks each of the four strings with requireNonNull.
 */
package com.smaato.sdk.ub;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;

/**
 * A bid's creative with what it takes to show it later.
 */
public final class AdMarkup {

    @NonNull
    final String markup;
    @NonNull
    final String adFormat;
    /**
     * Its unit and clock are whatever the builder's caller passes; left unset it is 0.
     */
    final long expiresAt;
    @NonNull
    final String sessionId;
    @NonNull
    final String adSpaceId;

    private AdMarkup(@NonNull Builder builder) {
        markup = Objects.requireNonNull(builder.markup);
        adFormat = Objects.requireNonNull(builder.adFormat);
        // The only field left unchecked, since a primitive cannot be null.
        expiresAt = builder.expiresAt;
        sessionId = Objects.requireNonNull(builder.sessionId);
        adSpaceId = Objects.requireNonNull(builder.adSpaceId);
    }

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String markup;
        private String adFormat;
        private long expiresAt;
        private String sessionId;
        private String adSpaceId;

        @NonNull
        public Builder markup(@NonNull String markup) {
            this.markup = markup;
            return this;
        }

        @NonNull
        public Builder adFormat(@NonNull String adFormat) {
            this.adFormat = adFormat;
            return this;
        }

        @NonNull
        public Builder expiresAt(long expiresAt) {
            this.expiresAt = expiresAt;
            return this;
        }

        @NonNull
        public Builder sessionId(@NonNull String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        @NonNull
        public Builder adSpaceId(@NonNull String adSpaceId) {
            this.adSpaceId = adSpaceId;
            return this;
        }

        @NonNull
        public AdMarkup build() {
            // Each call makes a new instance from the builder's current values, so one builder can
            // produce several.
            return new AdMarkup(this);
        }
    }
}
