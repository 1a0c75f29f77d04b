/*
 * Fetches a publisher's configuration over the network and reports the outcome to a Listener as an
 * Either. The left side holds a parsed Configuration, and the right side holds a
 * ConfigurationLoadingException with an error code. loadConfigFromSoma wraps the caller's listener
 * in an adapter. The adapter parses the response body as JSON through Configuration.create, using
 * the current time, and maps HTTP or connection failures to error codes.
 */
package com.smaato.sdk.ub.config;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.smaato.sdk.core.util.CurrentTimeProvider;
import com.smaato.sdk.core.util.Either;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.fi.NullableFunction;

import org.json.JSONException;
import org.json.JSONObject;

final class ConfigurationLoader {

    @NonNull
    private final ConfigurationNetworkLoader loader;
    @NonNull
    private final CurrentTimeProvider currentTimeProvider;
    @NonNull
    final ConfigurationStorage configurationStorage;
    @NonNull
    final NullableFunction<String, DnsRecord> dnsRecordProvider;

    ConfigurationLoader(@NonNull ConfigurationNetworkLoader loader,
                        @NonNull CurrentTimeProvider currentTimeProvider,
                        @NonNull ConfigurationStorage configurationStorage,
                        @NonNull NullableFunction<String, DnsRecord> dnsRecordProvider) {
        this.loader = Objects.requireNonNull(loader);
        this.currentTimeProvider = Objects.requireNonNull(currentTimeProvider);
        this.configurationStorage = Objects.requireNonNull(configurationStorage);
        this.dnsRecordProvider = Objects.requireNonNull(dnsRecordProvider);
    }

    /**
     * Each call creates a new adapter, and the result arrives only through the given listener's
     * onResult.
     */
    final void loadConfigFromSoma(@NonNull String publisherId, @NonNull Listener listener) {
        loader.fetchConfiguration(publisherId, new ConfigurationNetworkLoaderListener(listener, currentTimeProvider));
    }

    interface Listener {
        /**
         * Marked as called on a worker thread, so implementations must not assume they run on the
         * main thread.
         */
        @WorkerThread
        void onResult(@NonNull Either<Configuration, ConfigurationLoadingException> configuration);
    }

    final class ConfigurationNetworkLoaderListener implements ConfigurationNetworkLoader.Listener {

        @NonNull
        private final Listener listener;
        @NonNull
        private final CurrentTimeProvider currentTimeProvider;

        private ConfigurationNetworkLoaderListener(@NonNull Listener listener,
                                                   @NonNull CurrentTimeProvider currentTimeProvider) {
            this.currentTimeProvider = Objects.requireNonNull(currentTimeProvider);
            this.listener = Objects.requireNonNull(listener);
        }

        @Override
        public void onSuccess(@NonNull String response) {
            try {
                final Configuration configuration = Configuration.create(currentTimeProvider, new JSONObject(response));
                listener.onResult(Either.left(configuration));
            } catch (JSONException exception) {
                final ConfigurationLoadingException configException = new ConfigurationLoadingException(
                        Error.CONFIG_CANNOT_PARSE,
                        "Error while loading Configuration. Unable to parse Configuration response",
                        exception);
                listener.onResult(Either.right(configException));
            }
        }

        @Override
        public void onError(@NonNull Either<ConfigurationNetworkLoader.HttpException, ConfigurationNetworkLoader.NetworkException> exception) {
            final Error errorCode;
            final String message;
            // A null left side is taken to mean the failure was a network exception.
            final ConfigurationNetworkLoader.HttpException httpException = exception.left();
            if (httpException != null) {
                final int statusCode = httpException.response.getResponseCode();
                // Example: 404 gives CONFIG_BAD_SERVER_SETTINGS, while 503, or any status outside
                // 400..499, gives CONFIG_SERVER_UNAVAILABLE.
                errorCode = statusCode < 500 && statusCode >= 400
                        ? Error.CONFIG_BAD_SERVER_SETTINGS
                        : Error.CONFIG_SERVER_UNAVAILABLE;
                message = httpException.getMessage();
            } else {
                errorCode = Error.CONFIG_SERVER_UNAVAILABLE;
                // The network exception's own message is replaced by this fixed text.
                message = "Failed to fetch a Configuration: problems with connection to the server";
            }
            // No cause is attached on this path, unlike the parse failure.
            listener.onResult(Either.right(new ConfigurationLoadingException(errorCode, message)));
        }
    }
}
