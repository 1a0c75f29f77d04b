package com.smaato.sdk.core.network;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;

import java.util.List;
import java.util.Map;

/**
 * The HTTP answer to a {@link NetworkRequest}, whatever its response code.
 */
public final class NetworkResponse {

    private final int responseCode;
    @NonNull
    private final Map<String, List<String>> headers;
    @NonNull
    private final byte[] body;
    @NonNull
    private final String requestUrl;

    public NetworkResponse(int responseCode, @NonNull Map<String, List<String>> headers,
                           @NonNull byte[] body, @NonNull String requestUrl) {
        this.responseCode = responseCode;
        this.headers = Objects.requireNonNull(headers);
        this.body = Objects.requireNonNull(body);
        this.requestUrl = Objects.requireNonNull(requestUrl);
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * The response headers by name (names as the server wrote them).
     */
    @NonNull
    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    /**
     * The body; empty when there is none.
     */
    @NonNull
    public byte[] getBody() {
        return body;
    }

    /**
     * The URL that was requested, with its query items.
     */
    @NonNull
    public String getRequestUrl() {
        return requestUrl;
    }
}
