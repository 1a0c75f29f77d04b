/*
 * Immutable holder made only through its nested Builder. Only the settings are required, and they
 * are checked when build runs; user data and request params may stay null. The loader reads all
 * three: the settings shape the server request, the user data feeds the personal parameters, and
 * the params supply the unified-bidding id and choose the cache strategy.
 */
package com.smaato.sdk.core.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.repository.AdRequestParams;
import com.smaato.sdk.core.util.Objects;

/**
 * One ad request: its {@link AdSettings}, the user's data and, for a unified-bidding ad, the id of
 * the cached response to show.
 */
public final class AdRequest {

    @NonNull
    private final AdSettings adSettings;
    @Nullable
    private final UserInfo userInfo;
    @Nullable
    private final AdRequestParams adRequestParams;

    private AdRequest(@NonNull Builder builder) {
        // Null settings throw NullPointerException here with the missing-parameter message. The
        // other two references are kept as given, so a builder left untouched gives an AdRequest
        // with both of them null.
        adSettings = Objects.requireNonNull(builder.adSettings, "Missing required parameter: adSettings");
        userInfo = builder.userInfo;
        adRequestParams = builder.adRequestParams;
    }

    @NonNull
    public AdSettings getAdSettings() {
        return adSettings;
    }

    @Nullable
    public UserInfo getUserInfo() {
        return userInfo;
    }

    @Nullable
    public AdRequestParams getAdRequestParams() {
        return adRequestParams;
    }

    public static final class Builder {
        private AdSettings adSettings;
        private UserInfo userInfo;
        private AdRequestParams adRequestParams;

        @NonNull
        public Builder setAdSettings(@NonNull AdSettings adSettings) {
            this.adSettings = adSettings;
            return this;
        }

        /**
         * Accepts null. A request without user info sends only the extras and the GDPR fields.
         */
        @NonNull
        public Builder setUserInfo(@Nullable UserInfo userInfo) {
            this.userInfo = userInfo;
            return this;
        }

        @NonNull
        public Builder setAdRequestParams(@Nullable AdRequestParams adRequestParams) {
            // Accepts null, in which case the server request carries no unified-bidding id.
            this.adRequestParams = adRequestParams;
            return this;
        }

        /**
         * @throws NullPointerException when the settings are missing
         */
        @NonNull
        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
