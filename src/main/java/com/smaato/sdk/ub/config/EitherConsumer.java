/*
 * Adapts a fetch error into a callback: accept passes the stored Either to the listener's onError.
 * The raw Either type lets ConfigFetcher hand over its Either<ResponseException, RequestException>
 * unchanged.
 */
package com.smaato.sdk.ub.config;

import com.smaato.sdk.core.util.Either;
import com.smaato.sdk.core.util.fi.Consumer;

final class EitherConsumer implements Consumer<ConfigFetcher.FetchListener> {

    private final Either either;

    private EitherConsumer(Either either) {
        this.either = either;
    }

    @Override
    public final void accept(ConfigFetcher.FetchListener listener) {
        listener.onError(either);
    }

    public static Consumer<ConfigFetcher.FetchListener> forEither(Either either) {
        return new EitherConsumer(either);
    }

}
