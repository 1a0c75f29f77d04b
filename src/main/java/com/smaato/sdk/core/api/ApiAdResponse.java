/*
 * Holds one ad server response: format, raw body, headers, MIME type, charset, request URL, expiry
 * and session id, plus an optional creative id and csm. The constructor checks the mandatory
 * parts. The Builder gathers the same values in any order, calls the constructor, and then sets
 * creativeId and csm, the two fields the constructor does not take. Apart from that assignment in
 * build(), nothing changes an instance after construction.
 */
package com.smaato.sdk.core.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.ad.ExpirationTimestamp;
import com.smaato.sdk.core.util.Objects;

import java.util.List;
import java.util.Map;

/**
 * An ad server's answer to an ad request.
 */
public final class ApiAdResponse {

    @NonNull
    private final AdFormat adFormat;
    @NonNull
    private final byte[] body;
    @NonNull
    private final Map<String, List<String>> responseHeaders;
    @Nullable
    private final String mimeType;
    @NonNull
    private final String charset;
    @NonNull
    private final String requestUrl;
    @NonNull
    private final ExpirationTimestamp expiration;
    @NonNull
    private final String sessionId;
    /**
     * Not final and not constructor parameters: a response made with the public constructor keeps
     * creativeId and csm null, and only Builder.build() fills them.
     */
    @Nullable
    private String creativeId;
    @Nullable
    private String csm;

    public ApiAdResponse(@NonNull AdFormat adFormat, @NonNull byte[] body,
                         @NonNull Map<String, List<String>> responseHeaders, @Nullable String mimeType,
                         @NonNull String charset, @NonNull String requestUrl,
                         @NonNull ExpirationTimestamp expiration, @NonNull String sessionId) {
        this.adFormat = Objects.requireNonNull(adFormat);
        // Mandatory parts go through requireNonNull; mimeType is the only constructor argument
        // allowed to be null.
        this.body = Objects.requireNonNull(body);
        this.responseHeaders = Objects.requireNonNull(responseHeaders);
        this.mimeType = mimeType;
        this.charset = Objects.requireNonNull(charset);
        this.requestUrl = Objects.requireNonNull(requestUrl);
        this.expiration = Objects.requireNonNull(expiration);
        this.sessionId = Objects.requireNonNull(sessionId);
    }

    /**
     * Returns a new, empty builder on each call; every field starts null until it is set.
     */
    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    @NonNull
    public AdFormat getAdFormat() {
        return adFormat;
    }

    @NonNull
    public byte[] getBody() {
        // Returns the array itself, so writes into it change the response's body.
        return body;
    }

    @NonNull
    public String getCharset() {
        return charset;
    }

    @NonNull
    public String getRequestUrl() {
        return requestUrl;
    }

    @NonNull
    public ExpirationTimestamp getExpiration() {
        return expiration;
    }

    @NonNull
    public String getSessionId() {
        return sessionId;
    }

    @Nullable
    public String getCreativeId() {
        return creativeId;
    }

    @Override
    public String toString() {
        // Prints only format, session id, expiry and csm; body, headers, URL and creative id are
        // left out.
        return "ApiAdResponse{adFormat=" + adFormat + ", sessionId=" + sessionId + ", expiration="
                + expiration + ", csm=" + csm + "}";
    }

    /**
     * Setters only store the value and return this for chaining. A setter called twice keeps the
     * last value, and none of them checks for null.
     */
    public static final class Builder {
        private AdFormat adFormat;
        private byte[] body;
        private Map<String, List<String>> responseHeaders;
        private String mimeType;
        private String charset;
        private String requestUrl;
        private ExpirationTimestamp expiration;
        private String sessionId;
        private String creativeId;
        private String csm;

        @NonNull
        public Builder adFormat(@NonNull AdFormat adFormat) {
            this.adFormat = adFormat;
            return this;
        }

        @NonNull
        public Builder body(@NonNull byte[] body) {
            this.body = body;
            return this;
        }

        @NonNull
        public Builder responseHeaders(@NonNull Map<String, List<String>> responseHeaders) {
            this.responseHeaders = responseHeaders;
            return this;
        }

        @NonNull
        public Builder mimeType(@Nullable String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        @NonNull
        public Builder charset(@NonNull String charset) {
            this.charset = charset;
            return this;
        }

        @NonNull
        public Builder requestUrl(@NonNull String requestUrl) {
            this.requestUrl = requestUrl;
            return this;
        }

        @NonNull
        public Builder expiration(@NonNull ExpirationTimestamp expiration) {
            this.expiration = expiration;
            return this;
        }

        @NonNull
        public Builder sessionId(@NonNull String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        @NonNull
        public Builder creativeId(@Nullable String creativeId) {
            this.creativeId = creativeId;
            return this;
        }

        @NonNull
        public Builder csm(@Nullable String csm) {
            this.csm = csm;
            return this;
        }

        /**
         * @throws NullPointerException when a mandatory part is missing
         */
        @NonNull
        public ApiAdResponse build() {
            // Building twice from one builder gives two responses that share the same body array
            // and header map.
            final ApiAdResponse response = new ApiAdResponse(adFormat, body, responseHeaders, mimeType,
                    charset, requestUrl, expiration, sessionId);
            // Set after construction because the constructor has no parameters for them; a null
            // here leaves the field null.
            response.creativeId = creativeId;
            response.csm = csm;
            return response;
        }
    }
}
