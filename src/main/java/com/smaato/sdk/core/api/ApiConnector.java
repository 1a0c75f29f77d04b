/*
 * Builds a GET ad request from an ApiAdRequest, sends it through the NetworkClient and turns the
 * answer into either an ApiAdResponse or an Error for the caller's Listener. performApiAdRequest
 * stores each started Task with its Listener in a concurrent map. The network callbacks remove
 * that entry, so each listener hears at most once, and a task with no entry is ignored. onResponse
 * sorts the answer by status code and headers, toAdFormat maps the ad type header, and expiration
 * derives the expiry timestamp. The network client's listener is set again on every request.
 */
package com.smaato.sdk.core.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.Task;
import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.ad.ApiUtils;
import com.smaato.sdk.core.ad.ExpirationTimestamp;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.network.NetworkClient;
import com.smaato.sdk.core.network.NetworkHttpRequest;
import com.smaato.sdk.core.network.NetworkRequest;
import com.smaato.sdk.core.network.NetworkResponse;
import com.smaato.sdk.core.network.execution.NetworkLayerException;
import com.smaato.sdk.core.util.ContentTypeUtil;
import com.smaato.sdk.core.util.CurrentTimeProvider;
import com.smaato.sdk.core.util.HeaderUtils;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.TextUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends ad requests to the ad server and maps its answers to {@link ApiAdResponse}s. The request
 * is a GET with the query parameters pub, adspace, format, width, height, ubuid and the extras.
 * The answer: 204 (or an empty body) is no ad, 4xx a bad request ({@code X-SMT-MESSAGE} says why);
 * a 200 carries {@code X-SMT-ADTYPE} ({@code Img}, {@code Richmedia}, {@code Video},
 * {@code Native}) or, without it, a client-side-mediation {@code X-SMT-CSM}; and
 * {@code X-SMT-SessionId}, {@code X-SMT-Expires} (epoch ms) and a {@code Content-Type} with a
 * charset.
 */
public final class ApiConnector {

    /**
     * The system property that holds the ad server URL.
     */
    public static final String AD_SERVER_URL_PROPERTY = "smaato.sdk.ad.server.url";
    /**
     * Used when the system property is unset; the property is read on every request, so changing
     * it affects later requests.
     */
    private static final String DEFAULT_AD_SERVER_URL = "https://ad.smaato.net/oapi/ad";

    /**
     * Why an ad request got no ad; each has the name of an AdLoader error.
     */
    public enum Error {
        /**
         * NO_AD comes from a 204 or an empty 200 body, BAD_REQUEST from a 4xx, INVALID_RESPONSE
         * from any other failed check in onResponse; the last three come from network-layer
         * errors.
         */
        NO_AD,
        BAD_REQUEST,
        INVALID_RESPONSE,
        NETWORK,
        NO_CONNECTION,
        CANCELLED
    }

    /**
     * Told of the result of a request, on the networking thread.
     */
    public interface Listener {
        void onAdRequestSuccess(@NonNull ApiConnector apiConnector, @NonNull ApiAdResponse apiAdResponse);

        void onAdRequestError(@NonNull ApiConnector apiConnector, @NonNull Error error, @NonNull String message);
    }

    @NonNull
    private final Logger logger;
    @NonNull
    private final NetworkClient networkClient;
    @NonNull
    private final HeaderUtils headerUtils;
    @NonNull
    private final ExpirationTimestampFactory expirationTimestampFactory;
    @NonNull
    private final CurrentTimeProvider currentTimeProvider;
    /**
     * Maps each started task to its request's listener until the task's result arrives; the
     * concurrent map lets adds and removes come from different threads.
     */
    @NonNull
    private final Map<Task, Listener> pendingListeners = new ConcurrentHashMap<>();

    /**
     * @param networkClient a client of this connector's own: the connector sets its listener
     */
    public ApiConnector(@NonNull Logger logger, @NonNull NetworkClient networkClient, @NonNull HeaderUtils headerUtils,
                        @NonNull ExpirationTimestampFactory expirationTimestampFactory,
                        @NonNull CurrentTimeProvider currentTimeProvider) {
        this.logger = Objects.requireNonNull(logger);
        this.networkClient = Objects.requireNonNull(networkClient);
        this.headerUtils = Objects.requireNonNull(headerUtils);
        this.expirationTimestampFactory = Objects.requireNonNull(expirationTimestampFactory);
        this.currentTimeProvider = Objects.requireNonNull(currentTimeProvider);
    }

    /**
     * Sends the request to the ad server at the URL of {@link #AD_SERVER_URL_PROPERTY}.
     */
    public void performApiAdRequest(@NonNull ApiAdRequest request, @NonNull Listener listener) {
        // LinkedHashMap keeps insertion order, so the parameters are handed over in the order they
        // are put.
        final Map<String, String> query = new LinkedHashMap<>();
        query.put("pub", request.getPublisherId());
        query.put("adspace", request.getAdSpaceId());
        // Lowercases the enum name with the US locale, e.g. VIDEO becomes video; a fixed locale
        // avoids locale-specific case rules such as the Turkish dotless i.
        query.put("format", request.getAdFormat().name().toLowerCase(Locale.US));
        putIfNotNull(query, "width", request.getWidth());
        putIfNotNull(query, "height", request.getHeight());
        putIfNotNull(query, "ubuid", request.getUbUniqueId());
        // Extras go in after the fixed keys, so an extra with the same name as one of them
        // replaces its value; null extras are skipped.
        for (Map.Entry<String, Object> extra : request.getExtraParameters().entrySet()) {
            putIfNotNull(query, extra.getKey(), extra.getValue());
        }
        // Replaces the client's listener on each call; the callbacks find the request's own
        // listener through the task, not through this method's parameter.
        networkClient.setListener(new NetworkClient.Listener() {
            @Override
            public void onRequestSuccess(@NonNull NetworkClient client, @NonNull Task task, @NonNull NetworkResponse response) {
                // remove rather than get, so a second callback for the same task finds nothing and
                // is dropped.
                final Listener listener = pendingListeners.remove(task);
                if (listener != null) {
                    onResponse(response, listener);
                }
            }

            @Override
            public void onRequestError(@NonNull NetworkClient client, @NonNull Task task, @NonNull NetworkLayerException exception) {
                final NetworkClient.Error error = exception.getErrorType();
                final Listener listener = pendingListeners.remove(task);
                if (listener == null) {
                    return;
                }
                // NO_NETWORK_CONNECTION maps to NO_CONNECTION, CANCELLED to CANCELLED, and any
                // other network error to NETWORK; String.valueOf turns a null message into "null",
                // so the message is never null.
                listener.onAdRequestError(ApiConnector.this, error == NetworkClient.Error.NO_NETWORK_CONNECTION
                        ? Error.NO_CONNECTION : error == NetworkClient.Error.CANCELLED ? Error.CANCELLED : Error.NETWORK,
                        String.valueOf(exception.getMessage()));
            }
        });
        final NetworkRequest networkRequest = new NetworkHttpRequest.Builder()
                .setUrl(System.getProperty(AD_SERVER_URL_PROPERTY, DEFAULT_AD_SERVER_URL))
                .setMethod(NetworkRequest.Method.GET)
                .setQueryItems(query)
                .build();
        final Task task = networkClient.performNetworkRequest(networkRequest, null);
        // The listener is registered before start, so a result that arrives as soon as the task
        // runs still finds it.
        pendingListeners.put(task, listener);
        task.start();
    }

    private void onResponse(@NonNull NetworkResponse response, @NonNull Listener listener) {
        final int code = response.getResponseCode();
        final Map<String, List<String>> headers = response.getHeaders();
        // An empty body counts as no ad only with status 200; e.g. a 204 with any body, or a 200
        // with zero bytes, gives NO_AD.
        if (code == 204 || (code == 200 && response.getBody().length == 0)) {
            listener.onAdRequestError(this, Error.NO_AD, "No ad for " + response.getRequestUrl());
            return;
        }
        // Only 4xx codes end here, and a missing X-SMT-MESSAGE shows as "null"; other codes such
        // as 500 go on and fail the code != 200 check below.
        if (code >= 400 && code < 500) {
            listener.onAdRequestError(this, Error.BAD_REQUEST, "Bad request (" + code + "): "
                    + headerUtils.extractHeaderSingleValue(headers, "X-SMT-MESSAGE"));
            return;
        }
        final String csm = headerUtils.extractHeaderSingleValue(headers, "X-SMT-CSM");
        final String adType = headerUtils.extractHeaderSingleValue(headers, "X-SMT-ADTYPE");
        // CSM is chosen only when the ad type header is absent and the CSM header is non-empty; an
        // unknown ad type such as "Banner" gives null and then INVALID_RESPONSE, even with a CSM
        // header.
        final AdFormat adFormat = adType == null && !TextUtils.isEmpty(csm) ? AdFormat.CSM : toAdFormat(adType);
        final String sessionId = headerUtils.extractHeaderSingleValue(headers, "X-SMT-SessionId");
        final String contentType = headerUtils.extractHeaderSingleValue(headers, "Content-Type");
        // A missing Content-Type leaves the charset null, which fails the check below.
        final String charset = contentType == null ? null : ContentTypeUtil.parseCharset(contentType);
        // All four must hold: status exactly 200, a known format, a non-empty session id and a
        // charset; e.g. a 500, or a 200 without a session id, ends here.
        if (code != 200 || adFormat == null || TextUtils.isEmpty(sessionId) || charset == null) {
            listener.onAdRequestError(this, Error.INVALID_RESPONSE, String.format(
                    "Invalid ad response (code %d, ad type %s, session id %s, content type %s)",
                    code, adFormat, sessionId, contentType));
            return;
        }
        // The CSM header value is passed on for every format, not only for CSM.
        listener.onAdRequestSuccess(this, ApiAdResponse.builder()
                .adFormat(adFormat)
                .body(response.getBody())
                .responseHeaders(headers)
                .mimeType(ContentTypeUtil.parseMimeType(contentType))
                .charset(charset)
                .requestUrl(response.getRequestUrl())
                .expiration(expiration(headers))
                .sessionId(sessionId)
                .creativeId(ApiUtils.retrieveSci(headers))
                .csm(csm)
                .build());
    }

    /**
     * From X-SMT-Expires; when absent or not a number, one second from now.
     */
    @NonNull
    private ExpirationTimestamp expiration(@NonNull Map<String, List<String>> headers) {
        // The header holds epoch milliseconds; surrounding whitespace is trimmed before parsing.
        final String expires = headerUtils.extractHeaderSingleValue(headers, "X-SMT-Expires");
        if (expires != null) {
            try {
                return expirationTimestampFactory.createExpirationTimestampFor(Long.parseLong(expires.trim()));
            } catch (NumberFormatException e) {
                // A malformed value is only logged at debug level and falls through to the default
                // below.
                logger.debug(LogDomain.API, "Invalid X-SMT-Expires: %s", expires);
            }
        }
        // Defaults to one second after the current UTC time, e.g. a clock at 5000 ms gives an
        // expiry at 6000 ms.
        return expirationTimestampFactory.createExpirationTimestampFor(currentTimeProvider.currentMillisUtc() + 1000L);
    }

    @Nullable
    private static AdFormat toAdFormat(@Nullable String adType) {
        if (adType == null) {
            return null;
        }
        // Matching is exact and case-sensitive, so "img" or any other value gives null.
        switch (adType) {
            case "Img": return AdFormat.STATIC_IMAGE;
            case "Richmedia": return AdFormat.RICH_MEDIA;
            case "Video": return AdFormat.VIDEO;
            case "Native": return AdFormat.NATIVE;
            default: return null;
        }
    }

    /**
     * Null values leave the key out; others become text, e.g. a width of 320 becomes "320".
     */
    private static void putIfNotNull(@NonNull Map<String, String> query, @NonNull String name, @Nullable Object value) {
        if (value != null) {
            query.put(name, String.valueOf(value));
        }
    }
}
