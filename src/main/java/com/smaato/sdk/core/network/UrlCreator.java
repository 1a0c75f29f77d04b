package com.smaato.sdk.core.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds request URLs and reads their parts.
 */
public final class UrlCreator {

    /**
     * The URL with the query items appended, names and values URL-encoded in UTF-8.
     */
    @NonNull
    public String createUrl(@NonNull String url, @NonNull Map<String, String> queryItems)
            throws UnsupportedEncodingException {
        final StringBuilder builder = new StringBuilder(url);
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, String> item : queryItems.entrySet()) {
            builder.append(separator).append(URLEncoder.encode(item.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(item.getValue(), "UTF-8"));
            separator = '&';
        }
        return builder.toString();
    }

    /**
     * The URL's host, or null when the URL has none or cannot be parsed.
     */
    @Nullable
    public String extractHost(@NonNull String url) {
        try {
            return new URI(url).getHost();
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /**
     * The URL's scheme, or null when it has none or cannot be parsed.
     */
    @Nullable
    public String extractScheme(@NonNull String url) {
        try {
            return new URI(url).getScheme();
        } catch (URISyntaxException e) {
            return null;
        }
    }
}
