/*
 * Describes the HTTP call for one prebid request to the core network layer. It is a POST of the
 * given body, labelled as JSON, to the given url, with no query items, the caller's connect
 * timeout and a fixed read timeout. Headers identify the client and carry the session id.
 */
package com.smaato.sdk.ub.prebid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.network.NetworkRequest;
import com.smaato.sdk.core.util.Objects;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PrebidNetworkRequest implements NetworkRequest {
	private final int connectTimeout;

	@NonNull
	private final String url;
	@NonNull
	private final byte[] body;
	@NonNull
	private final String sessionId;

	PrebidNetworkRequest(@NonNull final String url, @NonNull final byte[] body, @NonNull final String sessionId, final int connectTimeout) {
		this.url = Objects.requireNonNull(url);
		this.body = Objects.requireNonNull(body);
		this.sessionId = Objects.requireNonNull(sessionId);
		this.connectTimeout = connectTimeout;
	}

	@NonNull
	@Override
	public final String getUrl() {
		return url;
	}

	@NonNull
	@Override
	public final Map<String, String> getQueryItems() {
		return Collections.emptyMap();
	}

	@NonNull
	@Override
	public final Method getMethod() {
		return Method.POST;
	}

	@Nullable
	@Override
	public final byte[] getBody() {
		return body;
	}

	@Override
	public final int getConnectTimeout() {
		return connectTimeout;
	}

	@Override
	public final int getReadTimeout() {
		// Fixed at 30000 regardless of the connect timeout passed to the constructor.
		return 30000;
	}

	@Override
	@NonNull
	public final Map<String, List<String>> getHeaders() {
		// A new mutable map is built on every call, so a caller changing it does not affect later
		// calls; the client header reads "ubsdk/android/21.0.0".
		final Map<String, List<String>> headerMap = new HashMap<>();
		headerMap.put("X-SMT-Client", Collections.singletonList(String.format("ubsdk/android/%s", "21.0.0")));
		headerMap.put("Content-Type", Collections.singletonList("application/json"));
		headerMap.put("X-SMT-SessionId", Collections.singletonList(sessionId));

		return headerMap;
	}
}
