package com.smaato.sdk.core.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.Objects;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A {@link NetworkRequest} made with its {@link Builder}, with no headers of its own and no body;
 * timeouts are 10 s to connect and 30 s to read.
 */
public final class NetworkHttpRequest implements NetworkRequest {

    @NonNull
    private final String url;
    @NonNull
    private final Method method;
    @NonNull
    private final Map<String, String> queryItems;

    private NetworkHttpRequest(@NonNull Builder builder) {
        url = Objects.requireNonNull(builder.url, "url");
        method = Objects.requireNonNull(builder.method, "method");
        queryItems = builder.queryItems;
    }

    @NonNull
    @Override
    public String getUrl() {
        return url;
    }

    @NonNull
    @Override
    public Map<String, String> getQueryItems() {
        return queryItems;
    }

    @NonNull
    @Override
    public Method getMethod() {
        return method;
    }

    @Nullable
    @Override
    public byte[] getBody() {
        return null;
    }

    @Override
    public int getConnectTimeout() {
        return 10_000;
    }

    @Override
    public int getReadTimeout() {
        return 30_000;
    }

    @NonNull
    @Override
    public Map<String, List<String>> getHeaders() {
        return Collections.emptyMap();
    }

    /**
     * Builds a request; the URL and the method must be set.
     */
    public static final class Builder {
        private String url;
        private Method method;
        private Map<String, String> queryItems = Collections.emptyMap();

        @NonNull
        public Builder setUrl(@NonNull String url) {
            this.url = url;
            return this;
        }

        @NonNull
        public Builder setMethod(@NonNull Method method) {
            this.method = method;
            return this;
        }

        @NonNull
        public Builder setQueryItems(@NonNull Map<String, String> queryItems) {
            this.queryItems = queryItems;
            return this;
        }

        /**
         * @throws NullPointerException if the URL or the method is not set
         */
        @NonNull
        public NetworkHttpRequest build() {
            return new NetworkHttpRequest(this);
        }
    }
}
