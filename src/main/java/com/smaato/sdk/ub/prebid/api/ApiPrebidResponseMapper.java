/*
 * Converts one network response from a unified-bidding request into an ApiPrebidResponse, or else
 * throws a MappingException whose type names the failed check. map first branches on the HTTP
 * status. For 200 it parses the body as JSON into a PrebidResponse, then reads the Content-Type
 * charset, the ad type and CSM headers and the session id. It builds an ApiAdResponse from the
 * first bid's markup and an expiration from the X-SMT-Expires and Date headers. The instance holds
 * only final collaborators checked at construction, so calls to map share no mutable state here.
 */
package com.smaato.sdk.ub.prebid.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.ad.ApiUtils;
import com.smaato.sdk.core.ad.Expiration;
import com.smaato.sdk.core.api.ApiAdResponse;
import com.smaato.sdk.core.api.ExpirationTimestampFactory;
import com.smaato.sdk.core.gdpr.tcfv2.encoder.field.DateEncoder;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.network.NetworkResponse;
import com.smaato.sdk.core.util.ContentTypeUtil;
import com.smaato.sdk.core.util.CurrentTimeProvider;
import com.smaato.sdk.core.util.HeaderUtils;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.TextUtils;
import com.smaato.sdk.ub.prebid.api.model.response.PrebidResponse;
import com.smaato.sdk.ub.prebid.api.model.response.PrebidResponseMapper;
import com.smaato.sdk.ub.prebid.api.model.response.Seatbid;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static com.smaato.sdk.core.log.LogDomain.UNIFIED_BIDDING;
import static java.net.HttpURLConnection.HTTP_BAD_REQUEST;
import static java.net.HttpURLConnection.HTTP_INTERNAL_ERROR;
import static java.net.HttpURLConnection.HTTP_NO_CONTENT;
import static java.net.HttpURLConnection.HTTP_OK;

/**
 * Turns a raw network response for a unified-bidding request into an ApiPrebidResponse, checking
 * status code, headers and body.
 */
public class ApiPrebidResponseMapper {

    /**
     * Header names are passed as-is to HeaderUtils, which decides how they match the keys of the
     * response map.
     */
    private static final String CONTENT_TYPE_HEADER = "Content-Type";
    private static final String X_SMT_ADTYPE = "X-SMT-ADTYPE";
    private static final String HEADER_SMT_MESSAGE = "X-SMT-MESSAGE";
    private static final String HEADER_EXPIRES = "X-SMT-Expires";
    private static final String HEADER_DATE = "Date";

    @NonNull
    private final Logger logger;

    @NonNull
    private final HeaderUtils headerUtils;

    @NonNull
    private final ExpirationTimestampFactory expirationTimestampFactory;

    @NonNull
    private final PrebidResponseMapper prebidResponseMapper;

    @NonNull
    private final CurrentTimeProvider currentTimeProvider;

    public ApiPrebidResponseMapper(@NonNull Logger logger,
                                   @NonNull HeaderUtils headerUtils,
                                   @NonNull final ExpirationTimestampFactory expirationTimestampFactory,
                                   @NonNull final PrebidResponseMapper prebidResponseMapper,
                                   @NonNull final CurrentTimeProvider currentTimeProvider) {
        // Each collaborator is checked once here, so map and its helpers use the fields without
        // further null checks.
        this.logger = Objects.requireNonNull(logger);
        this.headerUtils = Objects.requireNonNull(headerUtils);
        this.expirationTimestampFactory = Objects.requireNonNull(expirationTimestampFactory);
        this.prebidResponseMapper = Objects.requireNonNull(prebidResponseMapper);
        this.currentTimeProvider = Objects.requireNonNull(currentTimeProvider);
    }

    @NonNull
    public ApiPrebidResponse map(@NonNull final NetworkResponse rawResponse) throws MappingException {
        logger.debug(UNIFIED_BIDDING, "map: entered with %s", rawResponse);

        // This check sits before the try, so the failure it raises for a null response is not
        // wrapped as GENERIC; the debug line above has already logged the argument by then.
        Objects.requireNonNull(rawResponse);

        int httpResponseCode = rawResponse.getResponseCode();
        logger.debug(UNIFIED_BIDDING, "httpResponseCode = %s", httpResponseCode);
        // Dispatch by status: only 200 yields a result. 204 gives NO_AD and 400 to 499 give
        // BAD_REQUEST. Any other code, such as 201, 302 or 503, gives
        // UNEXPECTED_HTTP_RESPONSE_CODE.
        if (httpResponseCode == HTTP_OK) {
            try {
                // The body is parsed before any header is checked, so a missing, empty or non-JSON
                // body fails with its own type even when the headers are also wrong.
                PrebidResponse prebidResponse = mapPrebidResponse(rawResponse);
                Map<String, List<String>> responseHeaders = rawResponse.getHeaders();
                // A null list means the header is absent; the next check treats a present header
                // with no values the same way, as MISSING_CONTENT_TYPE.
                List<String> contentTypeList = headerUtils.extractHeaderValueList(responseHeaders, CONTENT_TYPE_HEADER);
                if (contentTypeList == null) {
                    logger.debug(UNIFIED_BIDDING, "%s header is absent in response", CONTENT_TYPE_HEADER);
                    throw new MappingException(MappingException.Type.MISSING_CONTENT_TYPE);
                }

                if (contentTypeList.isEmpty()) {
                    logger.debug(UNIFIED_BIDDING, "%s header is empty in response", CONTENT_TYPE_HEADER);
                    throw new MappingException(MappingException.Type.MISSING_CONTENT_TYPE);
                }

                // The first non-null Content-Type value that carries a charset decides the whole
                // result; later values are never looked at. If no value has a charset,
                // MISSING_CHARSET is thrown below.
                for (final String contentType : contentTypeList) {
                    // Null entries and values for which parseCharset finds nothing are skipped,
                    // and the loop moves on to the next value.
                    if (null != contentType) {
                        final String charset = ContentTypeUtil.parseCharset(contentType);
                        if (null != charset) {
                            logger.debug(UNIFIED_BIDDING, "charset found in response = %s", charset);

                            // A missing CSM header is only logged at this point. It matters only
                            // below, where it decides whether a response without X-SMT-ADTYPE can
                            // still pass as CSM.
                            final String csm = ApiUtils.retrieveCsm(responseHeaders);
                            if (csm == null) {
                                logger.debug(LogDomain.API, "No X-SMT-CSM header in ad response. null is returned.");
                            }

                            final AdFormat adFormat;
                            final String adTypeFromResponse = headerUtils.extractHeaderSingleValue(responseHeaders, X_SMT_ADTYPE);
                            // Without X-SMT-ADTYPE the ad is treated as CSM only when X-SMT-CSM is
                            // present and non-empty; otherwise MISSING_AD_TYPE is thrown.
                            if (null == adTypeFromResponse) {
                                if (TextUtils.isEmpty(csm)) {
                                    logger.debug(UNIFIED_BIDDING, "missing %s response header", X_SMT_ADTYPE);
                                    throw new MappingException(MappingException.Type.MISSING_AD_TYPE);
                                } else {
                                    adFormat = AdFormat.CSM;
                                }
                            } else {
                                logger.debug(UNIFIED_BIDDING, "%s header value: %s", X_SMT_ADTYPE, adTypeFromResponse);
                                // Matching is exact and case-sensitive: "img" falls to the default
                                // branch and yields UNEXPECTED_AD_TYPE carrying the raw value,
                                // while a present but empty header yields MISSING_AD_TYPE.
                                switch (adTypeFromResponse) {
                                    case "Img":
                                        adFormat = AdFormat.STATIC_IMAGE;
                                        break;
                                    case "Richmedia":
                                        adFormat = AdFormat.RICH_MEDIA;
                                        break;
                                    case "Video":
                                        adFormat = AdFormat.VIDEO;
                                        break;
                                    case "Native":
                                        adFormat = AdFormat.NATIVE;
                                        break;
                                    case "":
                                        logger.debug(UNIFIED_BIDDING, "invalid %s response header value", X_SMT_ADTYPE);
                                        throw new MappingException(MappingException.Type.MISSING_AD_TYPE);
                                    default:
                                        logger.debug(UNIFIED_BIDDING, "unexpected X-SMT-ADTYPE response header value: %s", adTypeFromResponse);
                                        throw new MappingException(MappingException.Type.UNEXPECTED_AD_TYPE, adTypeFromResponse);
                                }
                            }
                            logger.debug(UNIFIED_BIDDING, "got adFormat = %s", adFormat);
                            // The Content-Type charset is used only to re-encode adm; the JSON
                            // body itself is always decoded as UTF-8.
                            final byte[] adm = getAdmFromPrebidResponse(prebidResponse, charset);
                            // The builder is filled before the session id is checked. If that
                            // check throws, the builder is simply dropped and nothing escapes.
                            final ApiAdResponse.Builder apiAdResponseBuilder = ApiAdResponse.builder()
                                    .adFormat(adFormat)
                                    .body(adm)
                                    .responseHeaders(responseHeaders)
                                    .charset(charset)
                                    .requestUrl(rawResponse.getRequestUrl())
                                    .expiration(retrieveAdExpirationTimestamp(responseHeaders));
                            final String sessionId = ApiUtils.retrieveSessionId(responseHeaders);
                            // A session id is mandatory; without it the whole response is rejected
                            // even though the ad body was already extracted.
                            if (sessionId == null) {
                                throw new MappingException(MappingException.Type.MISSING_SESSION_ID,
                                        "No X-SMT-SessionId header in ad response. Empty string is returned.");
                            }
                            // csm may be null here when the header was absent but X-SMT-ADTYPE was
                            // present. The creative id comes straight from ApiUtils.retrieveSci
                            // and is not checked.
                            final ApiAdResponse apiAdResponse = apiAdResponseBuilder
                                    .sessionId(sessionId)
                                    .creativeId(ApiUtils.retrieveSci(responseHeaders))
                                    .csm(csm)
                                    .build();
                            // The full parsed PrebidResponse travels with the flattened
                            // ApiAdResponse, so callers still see every seatbid and bid, not just
                            // the first markup used for the body.
                            return new ApiPrebidResponse(apiAdResponse, prebidResponse);
                        }
                    }
                }
                logger.debug(UNIFIED_BIDDING, "charset not found in response");
                throw new MappingException(MappingException.Type.MISSING_CHARSET);
            } catch (Exception rawResponseMappingException) {
                logger.debug(UNIFIED_BIDDING, "error mapping networkResponse: %s", rawResponseMappingException);
                // A MappingException passes through unchanged so its type survives. Anything else
                // becomes GENERIC with the original exception's toString as its text.
                if (rawResponseMappingException instanceof MappingException) {
                    throw rawResponseMappingException;
                } else {
                    // Only unexpected failures are logged at error level with the throwable;
                    // expected mapping failures stay at debug.
                    logger.error(UNIFIED_BIDDING, rawResponseMappingException, "error mapping networkResponse");
                    throw new MappingException(MappingException.Type.GENERIC, rawResponseMappingException.toString());
                }
            }
        } else if (httpResponseCode == HTTP_NO_CONTENT) {
            logger.debug(UNIFIED_BIDDING, "No Ad");
            throw new MappingException(MappingException.Type.NO_AD);
        } else if (HTTP_BAD_REQUEST <= httpResponseCode && httpResponseCode < HTTP_INTERNAL_ERROR) {
            final Map<String, List<String>> responseHeaders = rawResponse.getHeaders();
            final String errorMessageHeader = headerUtils.extractHeaderMultiValue(responseHeaders, HEADER_SMT_MESSAGE);
            String errorMessage = null;
            // Both branches only log; errorMessage ends up equal to the header value whichever
            // branch runs.
            if (null != errorMessageHeader) {
                errorMessage = errorMessageHeader;
                logger.debug(UNIFIED_BIDDING, "errorMessage = %s", errorMessage);
            } else {
                logger.debug(UNIFIED_BIDDING, "errorMessage not supplied in response headers");
            }
            // errorMessage stays null when X-SMT-MESSAGE is absent, which gives the exception
            // message "BAD_REQUEST: null".
            throw new MappingException(MappingException.Type.BAD_REQUEST, errorMessage);
        } else {
            // The status code becomes the message text. For example, 302 gives the message
            // "UNEXPECTED_HTTP_RESPONSE_CODE: 302".
            throw new MappingException(MappingException.Type.UNEXPECTED_HTTP_RESPONSE_CODE, String.valueOf(httpResponseCode));
        }
    }

    /**
     * Returns the adm of the first bid in the first seatbid; any further seatbids or bids are
     * ignored. Empty lists throw, and a charset name the runtime does not support becomes GENERIC.
     */
    @NonNull
    private static byte[] getAdmFromPrebidResponse(@NonNull final PrebidResponse prebidResponse,
                                                @NonNull final String charset) throws MappingException {
        // Empty seatbid or bid lists are reported as MISSING_AD_TYPE, not as a body error, so
        // callers see the same type as for a missing ad type header.
        if (prebidResponse.seatbid.isEmpty()) {
            throw new MappingException(MappingException.Type.MISSING_AD_TYPE, "Prebid response missing \"seatbid\" items");
        }
        final Seatbid seatbid = prebidResponse.seatbid.get(0);
        if (seatbid.bid.isEmpty()) {
            throw new MappingException(MappingException.Type.MISSING_AD_TYPE, "Prebid response missing \"bid\" items");
        }

        try {
            // The markup string is re-encoded with the charset from Content-Type. A null markup
            // would throw a NullPointerException here, which map's catch turns into GENERIC.
            return seatbid.bid.get(0).markup.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw new MappingException(MappingException.Type.GENERIC, String.format("Unsupported encoding %s for \"adm\" object", charset));
        }
    }

    @NonNull
    private PrebidResponse mapPrebidResponse(@NonNull final NetworkResponse rawResponse) throws MappingException {
        // A null body and a zero-length body are told apart: null gives MISSING_BODY and length 0
        // gives EMPTY_BODY. Only a body of one byte or more is parsed.
        final byte[] responseBody = rawResponse.getBody();

        if (responseBody == null) {
            throw new MappingException(MappingException.Type.MISSING_BODY);
        } else if (responseBody.length == 0) {
            throw new MappingException(MappingException.Type.EMPTY_BODY);
        } else {
            try {
                // Java guarantees UTF-8 support, so in practice only a JSON error reaches the
                // catch.
                return prebidResponseMapper.fromJson(new JSONObject(new String(responseBody, "UTF-8")));
            } catch (JSONException | UnsupportedEncodingException e) {
                throw new MappingException(MappingException.Type.GENERIC, "Cannot create JSON from response body");
            }
        }
    }

    @NonNull
    private Expiration retrieveAdExpirationTimestamp(@NonNull Map<String, List<String>> responseHeaders) {

        // Only a single header value is read. Anything that is not a plain integer after trimming
        // leads to the fallback below.
        String expirationDuration = headerUtils.extractHeaderSingleValue(responseHeaders, HEADER_EXPIRES);

        if (expirationDuration != null) {
            try {
                // The Date header is decoded into a boxed Long and passed to the factory as the
                // response date. Its absence is not checked here.
                String responseDateStr = headerUtils.extractHeaderSingleValue(responseHeaders, HEADER_DATE);
                Long responseDateInMs = DateEncoder.getInstance().decodeHeaderDate(responseDateStr);

                // The duration is the trimmed header parsed as a long; for example, " 300 " gives
                // 300.
                return expirationTimestampFactory.createExpirationTimestampFor(
                        Long.parseLong(expirationDuration.trim()),
                        responseDateInMs
                );
            } catch (NumberFormatException e) {
                logger.debug(UNIFIED_BIDDING, "invalid %s response header value", HEADER_EXPIRES, expirationDuration);
            }
        } else {
            logger.debug(UNIFIED_BIDDING, "No X-SMT-Expires header in ad response. Using default expiration timestamp.");
        }
        // Fallback for an absent or non-numeric X-SMT-Expires: current UTC time plus 1000 ms with
        // no response date, e.g. 1_700_000_000_000 becomes 1_700_000_001_000.
        return expirationTimestampFactory.createExpirationTimestampFor(currentTimeProvider.currentMillisUtc() + 1000L, null);
    }


    /**
     * Checked failure of map; type tells callers which rule the response broke, and errorMessage
     * carries optional detail.
     */
    public static class MappingException extends Exception {

        /**
         * Within map, NO_AD comes from status 204, BAD_REQUEST from 4xx and
         * UNEXPECTED_HTTP_RESPONSE_CODE from other codes. MISSING_BODY, EMPTY_BODY and GENERIC
         * come from body handling, and the rest from header checks on a 200. MISSING_AD_TYPE is
         * also raised for empty seatbid or bid lists.
         */
        public enum Type {
            NO_AD,
            BAD_REQUEST,
            MISSING_AD_TYPE,
            UNEXPECTED_AD_TYPE,
            MISSING_CONTENT_TYPE,
            MISSING_SESSION_ID,
            MISSING_MIME_TYPE,
            MISSING_CHARSET,
            MISSING_BODY,
            EMPTY_BODY,
            UNEXPECTED_HTTP_RESPONSE_CODE,
            GENERIC
        }

        @NonNull
        public final Type type;

        @Nullable
        public final String errorMessage;

        /**
         * The message is just the type name, e.g. "NO_AD".
         */
        MappingException(@NonNull Type type) {
            // type.toString() runs inside the super call before requireNonNull, so a null type
            // fails there with a NullPointerException.
            super(type.toString());
            this.type = Objects.requireNonNull(type);
            this.errorMessage = null;
        }

        /**
         * The message joins type and text, e.g. "UNEXPECTED_AD_TYPE: Banner"; a null text is
         * printed as "null".
         */
        MappingException(@NonNull Type type, @Nullable String errorMessage) {
            // String concatenation prints a null type as "null" here, so any failure for a null
            // type comes from requireNonNull on the next line instead.
            super(type.toString() + ": " + errorMessage);
            this.type = Objects.requireNonNull(type);
            this.errorMessage = errorMessage;
        }
    }
}
