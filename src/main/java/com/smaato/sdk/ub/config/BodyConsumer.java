/*
 * Adapts an HTTP response body into a callback: accept converts the bytes to a string with the
 * platform default charset and hands it to the listener's onBody.
 */
package com.smaato.sdk.ub.config;

import com.smaato.sdk.core.util.fi.Consumer;

final class BodyConsumer implements Consumer<ConfigFetcher.FetchListener> {

    private final byte[] body;

    private BodyConsumer(byte[] body) {
        this.body = body;
    }

    @Override
    public final void accept(ConfigFetcher.FetchListener listener) {
        // A null body is delivered as an empty string, so onBody never receives null.
        final String response = body == null ? "" : new String(body);
        listener.onBody(response);
    }

    public static Consumer<ConfigFetcher.FetchListener> forBody(byte[] body) {
        return new BodyConsumer(body);
    }

}
