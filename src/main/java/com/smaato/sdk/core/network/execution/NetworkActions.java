/*
 * Executes a NetworkRequest synchronously: it checks connectivity, builds the full URL from the
 * request's URL and query items, then loops, opening one HttpURLConnection per hop. Each hop is
 * first checked by HttpsOnlyPolicy and sends the request's headers and, for POST, its body. It
 * then either follows a 3xx that has a Location or returns the status, headers and body as a
 * NetworkResponse. Redirects are handled by the loop rather than by the connection, so every hop
 * passes the policy and is counted.
 */
package com.smaato.sdk.core.network.execution;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.network.NetworkClient;
import com.smaato.sdk.core.network.NetworkRequest;
import com.smaato.sdk.core.network.NetworkResponse;
import com.smaato.sdk.core.network.NetworkStateMonitor;
import com.smaato.sdk.core.network.UrlCreator;
import com.smaato.sdk.core.util.Objects;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Performs one HTTP request with {@link HttpURLConnection}, following up to 5 redirects, each
 * checked by the {@link HttpsOnlyPolicy}.
 */
public final class NetworkActions {

    /**
     * Number of redirects followed; a 3xx on the hop after the fifth redirect fails instead, so at
     * most six connections are opened.
     */
    private static final int MAX_REDIRECTS = 5;

    @NonNull
    private final Logger logger;
    @NonNull
    private final UrlCreator urlCreator;
    @NonNull
    private final NetworkStateMonitor networkStateMonitor;
    @NonNull
    private final HttpsOnlyPolicy httpsOnlyPolicy;

    public NetworkActions(@NonNull Logger logger, @NonNull UrlCreator urlCreator,
                          @NonNull NetworkStateMonitor networkStateMonitor, @NonNull HttpsOnlyPolicy httpsOnlyPolicy) {
        this.logger = Objects.requireNonNull(logger);
        this.urlCreator = Objects.requireNonNull(urlCreator);
        this.networkStateMonitor = Objects.requireNonNull(networkStateMonitor);
        this.httpsOnlyPolicy = Objects.requireNonNull(httpsOnlyPolicy);
    }

    /**
     * Performs the request on the calling thread.
     *
     * @return the response, whatever its code
     * @throws NetworkLayerException when offline, refused by the policy or redirected too often
     * @throws IOException when the connection fails
     */
    @NonNull
    public NetworkResponse performRequest(@NonNull NetworkRequest request) throws IOException, NetworkLayerException {
        if (!networkStateMonitor.isOnline()) {
            throw new NetworkLayerException(NetworkClient.Error.NO_NETWORK_CONNECTION, "No network connection", null);
        }
        // requestUrl stays the first URL: it names the response's request and appears in the
        // too-many-redirects message, while url moves with each redirect.
        final String requestUrl = urlCreator.createUrl(request.getUrl(), request.getQueryItems());
        String url = requestUrl;
        String method = request.getMethod().name();
        // Only POST carries a body; for other methods any body the request holds is not sent.
        byte[] body = request.getMethod() == NetworkRequest.Method.POST ? request.getBody() : null;
        for (int redirects = 0; ; redirects++) {
            if (!httpsOnlyPolicy.isAllowed(url)) {
                throw new NetworkLayerException(NetworkClient.Error.GENERIC, "Only https may be used for " + url, null);
            }
            logger.debug(LogDomain.CORE, "%s %s", method, url);
            final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Automatic following is off so that the loop sees each 3xx itself.
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(request.getConnectTimeout());
                connection.setReadTimeout(request.getReadTimeout());
                connection.setRequestMethod(method);
                for (Map.Entry<String, List<String>> header : request.getHeaders().entrySet()) {
                    for (String value : header.getValue()) {
                        connection.addRequestProperty(header.getKey(), value);
                    }
                }
                if (body != null) {
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                }
                final int code = connection.getResponseCode();
                final String location = connection.getHeaderField("Location");
                // A 3xx without Location falls through and is returned as an ordinary response.
                if (code >= 300 && code < 400 && location != null) {
                    if (redirects == MAX_REDIRECTS) {
                        throw new NetworkLayerException(NetworkClient.Error.IO_TOO_MANY_REDIRECTS, "Too many redirects from " + requestUrl, null);
                    }
                    // Location is resolved against the current hop's URL, so a relative value such
                    // as /next keeps the current scheme and host; the new URL is checked by the
                    // policy at the top of the next pass.
                    url = new URL(new URL(url), location).toString();
                    // 307 and 308 repeat the method and body; every other 3xx, e.g. 302 after a
                    // POST, continues as a GET with no body.
                    if (code != 307 && code != 308) {
                        method = "GET";
                        body = null;
                    }
                    // continue still runs the finally block, so this hop's connection is
                    // disconnected before the next one opens.
                    continue;
                }
                final Map<String, List<String>> headers = new HashMap<>(connection.getHeaderFields());
                // HttpURLConnection lists the status line under a null key; removing it leaves
                // only named header fields.
                headers.remove(null);
                // Codes from 400 up are read from the error stream, which may be null, and readAll
                // then gives an empty array.
                return new NetworkResponse(code, headers,
                        readAll(code >= 400 ? connection.getErrorStream() : connection.getInputStream()), requestUrl);
            } finally {
                // Runs after the body has been fully read, whether the hop returns, redirects or
                // throws.
                connection.disconnect();
            }
        }
    }

    @NonNull
    private static byte[] readAll(InputStream in) throws IOException {
        // Copies the stream to memory in 8 KB chunks until end of stream, then closes it; a null
        // stream yields zero bytes.
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream input = in) {
                final byte[] buffer = new byte[8192];
                for (int count; (count = input.read(buffer)) != -1; ) {
                    out.write(buffer, 0, count);
                }
            }
        }
        return out.toByteArray();
    }
}
