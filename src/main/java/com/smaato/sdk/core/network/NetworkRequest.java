package com.smaato.sdk.core.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

/**
 * An HTTP request: the query items are appended, URL-encoded, to the URL; the body is sent with
 * POST only.
 */
public interface NetworkRequest {

    enum Method {
        GET,
        POST
    }

    @NonNull
    String getUrl();

    @NonNull
    Map<String, String> getQueryItems();

    @NonNull
    Method getMethod();

    @Nullable
    byte[] getBody();

    /**
     * In milliseconds.
     */
    int getConnectTimeout();

    /**
     * In milliseconds.
     */
    int getReadTimeout();

    @NonNull
    Map<String, List<String>> getHeaders();
}
