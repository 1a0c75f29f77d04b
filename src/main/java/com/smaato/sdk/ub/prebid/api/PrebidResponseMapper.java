/*
 * Turns a raw network response from the prebid endpoint into a MappedAdResponse, or into a
 * ResponseMappingException with a specific error code. mapResponse dispatches on the HTTP status,
 * and only a 200 is parsed. Each private helper pulls one piece from the body or headers and
 * throws its own code when that piece is missing. The JSON body becomes a BidResponse, its first
 * bid's markup becomes the ad bytes, and headers supply the ad format, MIME type, charset, expiry
 * and session id for the ApiAdResponse.
 */
package com.smaato.sdk.ub.prebid.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.ad.ExpirationTimestamp;
import com.smaato.sdk.core.api.ApiAdResponse;
import com.smaato.sdk.core.api.ExpirationTimestampFactory;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.network.NetworkResponse;
import com.smaato.sdk.core.util.ContentTypeUtil;
import com.smaato.sdk.core.util.CurrentTimeProvider;
import com.smaato.sdk.core.util.HeaderUtils;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.ub.prebid.api.model.response.BidResponse;
import com.smaato.sdk.ub.prebid.api.model.response.BidResponseParser;
import com.smaato.sdk.ub.prebid.api.model.response.SeatBid;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static com.smaato.sdk.core.log.LogDomain.UNIFIED_BIDDING;
import static com.smaato.sdk.ub.prebid.api.PrebidResponseMapper.ResponseMappingException.ErrorCode.*;

public class PrebidResponseMapper {
	@NonNull
	private final ExpirationTimestampFactory expirationFactory;
	@NonNull
	private final Logger logger;
	@NonNull
	private final HeaderUtils headerUtils;
	/**
	 * Used only for the fallback expiration when X-SMT-Expires is missing or not a number.
	 */
	@NonNull
	private final CurrentTimeProvider timeProvider;
	@NonNull
	private final BidResponseParser responseParser;

	public PrebidResponseMapper(
			@NonNull final Logger logger,
			@NonNull final HeaderUtils headerUtils,
			@NonNull final ExpirationTimestampFactory expirationFactory,
			@NonNull final BidResponseParser responseParser,
			@NonNull final CurrentTimeProvider timeProvider
	) {
		this.logger = Objects.requireNonNull(logger);
		this.headerUtils = Objects.requireNonNull(headerUtils);
		this.expirationFactory = Objects.requireNonNull(expirationFactory);
		this.responseParser = Objects.requireNonNull(responseParser);
		this.timeProvider = Objects.requireNonNull(timeProvider);
	}

	@NonNull
	public final MappedAdResponse mapResponse(@NonNull final NetworkResponse networkResponse) throws ResponseMappingException {
		logger.debug(LogDomain.UNIFIED_BIDDING, "map: entered with %s", networkResponse);

		Objects.requireNonNull(networkResponse);
		final int httpResponseCode = networkResponse.getResponseCode();
		logger.debug(UNIFIED_BIDDING, "httpResponseCode = %s", httpResponseCode);

		// Only a 200 yields a result; 204, 4xx and any other status, 3xx and 5xx included, each
		// end in a distinct error code.
		if (httpResponseCode == 200) {
			try {
				final byte[] adm;
				final AdFormat adFormat;
				// The body is parsed before any header is read, so a 200 with no body or an empty
				// body fails with MISSING_BODY or EMPTY_BODY even when headers are also wrong.
				final BidResponse bidResponse = parseBidResponse(networkResponse);
				final Map<String, List<String>> headers = networkResponse.getHeaders();
				final List<String> contentTypeValues = extractContentTypeValues(headers);
				final String mimeType = extractMimeTypeFromHeader(contentTypeValues);
				// The charset is required even though the body itself is always decoded as UTF-8;
				// it is used only to turn the ad markup into bytes.
				final String charSet = extractCharSetFromHeader(contentTypeValues);
				final String adTypeHeader = extractAdTypeHeaderFromHeaders(headers);

				// Matching is exact and case-sensitive, so "img" or "VIDEO" falls to the default
				// and fails as UNEXPECTED_AD_TYPE. The value is never null here, because the
				// extractor throws first.
				switch (adTypeHeader) {
					case "Img":
						adFormat = AdFormat.STATIC_IMAGE;
						break;
					case "Video":
						adFormat = AdFormat.VIDEO;
						break;
					case "Richmedia":
						adFormat = AdFormat.RICH_MEDIA;
						break;
					case "Native":
						adFormat = AdFormat.NATIVE;
						break;
					default:
						logger.debug(UNIFIED_BIDDING, "unexpected X-SMT-ADTYPE response header value: %s", adTypeHeader);
						throw new ResponseMappingException(UNEXPECTED_AD_TYPE, adTypeHeader);
				}
				logger.debug(UNIFIED_BIDDING, "got adFormat = %s", adFormat);

				ExpirationTimestamp expirationTimestamp = buildExpirationTimestamp(headers);
				final String sessionId = extractSessionId(headers);

				// Only the first seat bid's first bid supplies the markup; the full BidResponse is
				// still returned alongside.
				adm = getAdmBytes(bidResponse, charSet);

				final ApiAdResponse adResponse = new ApiAdResponse(adFormat, adm, headers, mimeType, charSet,
														 networkResponse.getRequestUrl(), expirationTimestamp, sessionId);

				return new MappedAdResponse(adResponse, bidResponse);
			} catch (Exception exception) {
				logger.debug(UNIFIED_BIDDING, "error mapping networkResponse: %s", exception);
				if (exception instanceof ResponseMappingException) {
					// Rethrowing the Exception-typed variable compiles only because every checked
					// exception in the try is a ResponseMappingException; adding a call that
					// throws another checked type would break this line.
					throw exception;
				} else {
					logger.error(UNIFIED_BIDDING, exception, "error mapping networkResponse");
					throw new ResponseMappingException(GENERIC, exception.toString());
				}
			}
		} else if (httpResponseCode == 204) {
			logger.debug(UNIFIED_BIDDING, "No Ad");
			throw new ResponseMappingException(NO_AD);
		} else if (httpResponseCode >= 400 && httpResponseCode < 500) {
			// Any 4xx becomes BAD_REQUEST with the X-SMT-MESSAGE value as detail, so a missing
			// header yields the message "BAD_REQUEST: null".
			final Map<String, List<String>> headers = networkResponse.getHeaders();
			final String errorMessageHeader = extractErrorMessageHeaderFromHeaders(headers);
			if (errorMessageHeader != null) {
				logger.debug(UNIFIED_BIDDING, "errorMessage = %s", errorMessageHeader);
			} else {
				logger.debug(UNIFIED_BIDDING, "errorMessage not supplied in response headers");
			}
			throw new ResponseMappingException(BAD_REQUEST, errorMessageHeader);
		} else {
			throw new ResponseMappingException(UNEXPECTED_HTTP_RESPONSE_CODE, String.valueOf(httpResponseCode));
		}
	}

	@NonNull
	private static byte[] getAdmBytes(@NonNull BidResponse response, @NonNull String charSet) throws ResponseMappingException
	{
		// MISSING_AD_TYPE is reused for a response with no seat bids, or whose first seat bid has
		// no bids; later seat bids are not examined.
		if (response.seatBids.isEmpty())
		{
			throw new ResponseMappingException(MISSING_AD_TYPE, "Prebid response missing \"seatbid\" items");
		}

		final SeatBid seatBid = response.seatBids.get(0);
		if (seatBid.bids.isEmpty())
		{
			throw new ResponseMappingException(MISSING_AD_TYPE, "Prebid response missing \"bid\" items");
		}

		try
		{
			// A charset name from Content-Type that the platform does not support ends here as
			// GENERIC, not MISSING_CHARSET.
			return seatBid.bids.get(0).markup.getBytes(charSet);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new ResponseMappingException(GENERIC,
											   String.format("Unsupported encoding %s for \"adm\" object", charSet));
		}
	}

	@NonNull
	private BidResponse parseBidResponse(@NonNull NetworkResponse networkResponse) throws ResponseMappingException
	{
		// A null body and a zero-length body are told apart as MISSING_BODY and EMPTY_BODY. A
		// non-empty body must decode to a JSON object, so a JSON array or malformed text fails as
		// GENERIC.
		final byte[] body = networkResponse.getBody();
		if (body == null)
		{
			throw new ResponseMappingException(MISSING_BODY);
		}
		if (body.length == 0)
		{
			throw new ResponseMappingException(EMPTY_BODY);
		}

		try
		{
			return responseParser.parseBidResponse(new JSONObject(new String(body, "UTF-8")));
		}
		catch (JSONException | UnsupportedEncodingException e)
		{
			throw new ResponseMappingException(GENERIC, "Cannot create JSON from response body");
		}
	}

	@NonNull
	private String extractSessionId(@NonNull final Map<String, List<String>> headers) throws ResponseMappingException {
		// The session id is read as a multi-value header, unlike X-SMT-ADTYPE and X-SMT-Expires.
		// If it is missing, the whole mapping aborts with MISSING_SESSION_ID.
		final String sessionId = headerUtils.extractHeaderMultiValue(headers, "X-SMT-SessionId");
		if (sessionId == null) {
			throw new ResponseMappingException(MISSING_SESSION_ID, "No X-SMT-SessionId header in ad response. Empty string is returned.");
		} else {
			return sessionId;
		}
	}

	@NonNull
	private ExpirationTimestamp buildExpirationTimestamp(@NonNull Map<String, List<String>> headers) {
		// The header value is trimmed and passed to the factory as an absolute millisecond time. A
		// missing or non-numeric value falls through to the default: with the clock at 5000, the
		// expiry becomes 6000.
		final String expirationInMillisStr = headerUtils.extractHeaderSingleValue(headers, "X-SMT-Expires");
		if (expirationInMillisStr == null) {
			logger.debug(UNIFIED_BIDDING, "No X-SMT-Expires header in ad response. Using default expiration timestamp.");
		} else {
			try {
				return expirationFactory.createExpirationTimestampFor(Long.parseLong(expirationInMillisStr.trim()));
			} catch (NumberFormatException e) {
				logger.debug(UNIFIED_BIDDING, "invalid %s response header value", "X-SMT-Expires", expirationInMillisStr);
			}
		}
		// Default expiration: one second from now
		return expirationFactory.createExpirationTimestampFor(timeProvider.currentMillisUtc() + 1000L);
	}

	@NonNull
	private List<String> extractContentTypeValues(@NonNull final Map<String, List<String>> headers) throws ResponseMappingException {
		// A missing header and a header with an empty value list both fail as
		// MISSING_CONTENT_TYPE, so the two scans below always get at least one entry.
		final List<String> contentTypeValues = headerUtils.extractHeaderValueList(headers, "Content-Type");
		if (contentTypeValues == null) {
			logger.debug(UNIFIED_BIDDING, "%s header is absent in response", "Content-Type");
			throw new ResponseMappingException(MISSING_CONTENT_TYPE);
		}
		if (contentTypeValues.isEmpty()) {
			logger.debug(UNIFIED_BIDDING, "%s header is empty in response", "Content-Type");
			throw new ResponseMappingException(MISSING_CONTENT_TYPE);
		}
		return contentTypeValues;
	}

	@NonNull
	private String extractCharSetFromHeader(@NonNull final List<String> contentTypeValues) throws ResponseMappingException {

		// Values are scanned in order and null entries are skipped. The first value from which
		// ContentTypeUtil extracts a charset wins, so a charset given only in a later Content-Type
		// value is still found.
		for (String contentTypeValue : contentTypeValues) {
			if (contentTypeValue != null) {
				String charSet = ContentTypeUtil.parseCharset(contentTypeValue);
				if (charSet != null) {
					logger.debug(LogDomain.UNIFIED_BIDDING, "charset found in response = %s", charSet);
					return charSet;
				}
			}
		}

		logger.debug(LogDomain.UNIFIED_BIDDING, "charset not found in response");
		throw new ResponseMappingException(MISSING_CHARSET);
	}

	@NonNull
	private String extractMimeTypeFromHeader(@NonNull final List<String> contentTypeValues) throws ResponseMappingException {

		// Same scan as for the charset, taking the first value that yields a MIME type; if none
		// does, the result is MISSING_MIME_TYPE.
		for (String contentTypeValue : contentTypeValues) {
			if (contentTypeValue != null) {
				final String mimeType = ContentTypeUtil.parseMimeType(contentTypeValue);
				if (mimeType != null) {
					logger.debug(LogDomain.UNIFIED_BIDDING, "mimeType found in response = %s", mimeType);
					return mimeType;
				}
			}
		}

		logger.debug(LogDomain.UNIFIED_BIDDING, "mimeType not found in response");
		throw new ResponseMappingException(MISSING_MIME_TYPE);
	}

	@NonNull
	private String extractAdTypeHeaderFromHeaders(@NonNull final Map<String, List<String>> headers)
			throws ResponseMappingException {
		final String adTypeHeaderValue = headerUtils.extractHeaderSingleValue(headers, "X-SMT-ADTYPE");
		// A missing header and an empty header both map to MISSING_AD_TYPE; unknown non-empty
		// values are rejected later in mapResponse.
		if (adTypeHeaderValue == null) {
			logger.debug(UNIFIED_BIDDING, "missing %s response header", "X-SMT-ADTYPE");
			throw new ResponseMappingException(ResponseMappingException.ErrorCode.MISSING_AD_TYPE);
		}
		logger.debug(LogDomain.UNIFIED_BIDDING, "%s header value: %s", "X-SMT-ADTYPE", adTypeHeaderValue);
		if (adTypeHeaderValue.isEmpty()) {
			logger.debug(UNIFIED_BIDDING, "invalid %s response header value", "X-SMT-ADTYPE");
			throw new ResponseMappingException(ResponseMappingException.ErrorCode.MISSING_AD_TYPE);
		}
		return adTypeHeaderValue;
	}

	@Nullable
	private String extractErrorMessageHeaderFromHeaders(@NonNull final Map<String, List<String>> headers) {
		// May be null; mapResponse logs that case differently but throws BAD_REQUEST either way.
		return this.headerUtils.extractHeaderMultiValue(headers, "X-SMT-MESSAGE");
	}

	public static final class ResponseMappingException extends Exception {
		@NonNull
		private ErrorCode errorCode;
		@Nullable
		private String    detail;

		ResponseMappingException(@NonNull final ErrorCode errorCode) {
			super(errorCode.toString());
			this.errorCode = Objects.requireNonNull(errorCode);
			this.detail = null;
		}

		ResponseMappingException(@NonNull final ErrorCode errorCode, @Nullable final String detail) {
			// The message is the code name followed by ": " and the detail, even when the detail
			// is null; the one-argument form uses the code name alone.
			super(errorCode.toString() + ": " + detail);
			this.errorCode = Objects.requireNonNull(errorCode);
			this.detail = detail;
		}

		/**
		 * NO_AD comes from a 204 and BAD_REQUEST from any 4xx. UNEXPECTED_HTTP_RESPONSE_CODE
		 * covers any other non-200 status, with the code as detail. GENERIC covers JSON, encoding
		 * and unexpected runtime failures. The remaining codes name the missing or invalid piece
		 * of a 200 response.
		 */
		public enum ErrorCode {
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
	}

	/**
	 * bidResponse holds the whole parsed BidResponse, next to the ad response built from its first
	 * bid.
	 */
	public static class MappedAdResponse {
		@NonNull
		public final ApiAdResponse adResponse;

		@NonNull
		public final BidResponse bidResponse;

		/**
		 * Private, so instances come only from mapResponse after every check has passed.
		 */
		private MappedAdResponse(@NonNull final ApiAdResponse adResponse,
								 @NonNull final BidResponse bidResponse) {
			this.adResponse = Objects.requireNonNull(adResponse);
			this.bidResponse = Objects.requireNonNull(bidResponse);
		}
	}

}
