/*
 * Loads an ad unit configuration off the caller's thread and reports a parsed AdUnitConfig or a
 * ConfigException. load submits a LoadTask to the executor, and the task calls ConfigFetcher.fetch
 * with a ResponseHandler bound to the caller's callback. The handler parses a successful body as
 * JSON into an AdUnitConfig, or maps fetch errors to ConfigError codes by status code. Results
 * arrive through the fetcher's callbacks, so the executor task finishes once the request has been
 * started, not when the result is ready.
 */
package com.smaato.sdk.ub.config;

import static com.smaato.sdk.ub.config.ConfigError.CONFIG_BAD_SERVER_SETTINGS;
import static com.smaato.sdk.ub.config.ConfigError.CONFIG_CANNOT_PARSE;
import static com.smaato.sdk.ub.config.ConfigError.CONFIG_SERVER_UNAVAILABLE;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.smaato.sdk.core.util.CurrentTimeProvider;
import com.smaato.sdk.core.util.Either;

import java.util.Objects;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

final class ConfigLoader {

    @NonNull
    private final ExecutorService executor;
    @NonNull
    final ConfigFetcher fetcher;
    @NonNull
    final CurrentTimeProvider timeProvider;

    ConfigLoader(@NonNull ExecutorService executor,
                        @NonNull ConfigFetcher fetcher,
                        @NonNull CurrentTimeProvider timeProvider) {
        this.executor = Objects.requireNonNull(executor);
        this.fetcher = Objects.requireNonNull(fetcher);
        this.timeProvider = Objects.requireNonNull(timeProvider);
    }

    /**
     * Null arguments are rejected here on the calling thread instead of failing later inside the
     * executor task.
     */
    final void load(@NonNull String configId, @NonNull ConfigCallback callback) {
        Objects.requireNonNull(configId);
        Objects.requireNonNull(callback);
        // If the fetcher already has a request in progress, ConfigFetcher.fetch drops this load
        // and its callback is never called.
        executor.submit(LoadTask.create(this, configId, callback));
    }

    interface ConfigCallback {

        @WorkerThread
        void onResult(@NonNull Either<AdUnitConfig, ConfigException> either);
    }

    /**
     * Bridges fetcher callbacks to one ConfigCallback, turning each outcome into an Either with
     * AdUnitConfig on the left and ConfigException on the right.
     */
    final class ResponseHandler implements ConfigFetcher.FetchListener {

        @NonNull
        private final ConfigCallback callback;
        @NonNull
        private final CurrentTimeProvider timeProvider;

        ResponseHandler(@NonNull ConfigCallback callback, @NonNull CurrentTimeProvider timeProvider) {
            this.timeProvider = Objects.requireNonNull(timeProvider);
            this.callback = Objects.requireNonNull(callback);
        }

        @Override
        public void onBody(@NonNull String response) {
            Either<AdUnitConfig, ConfigException> result;
            try {
                final AdUnitConfig adUnitConfig =
                        new AdUnitConfig.Parser(new JSONObject(response)).parse(timeProvider);
                result = Either.left(adUnitConfig);
            } catch (JSONException exception) {
                final ConfigException e = new ConfigException(
                        CONFIG_CANNOT_PARSE,
                        "Error while loading Configuration. Unable to parse Configuration response",
                        exception);
                result = Either.right(e);
            }
            callback.onResult(result);
        }

        @Override
        public void onError(@NonNull Either<ConfigFetcher.ResponseException, ConfigFetcher.RequestException> fetchError) {
            final ConfigFetcher.ResponseException responseError = fetchError.left();
            if (responseError != null) {
                final int responseCode = responseError.getResponse().getResponseCode();
                final ConfigError error;
                // Example: 404 gives CONFIG_BAD_SERVER_SETTINGS, while 500 or 302 gives
                // CONFIG_SERVER_UNAVAILABLE; the client-error range is 400 to 499 inclusive.
                if (responseCode < 500 && responseCode >= 400) {
                    error = CONFIG_BAD_SERVER_SETTINGS;
                } else {
                    error = CONFIG_SERVER_UNAVAILABLE;
                }
                final ConfigException exception = new ConfigException(
                        error, responseError.getMessage());
                callback.onResult(Either.right(exception));
            } else {
                // A right side means a network-layer failure; its message is replaced by a fixed
                // description.
                final ConfigException e = new ConfigException(
                        CONFIG_SERVER_UNAVAILABLE,
                        "Failed to fetch a Configuration: problems with connection to the server");
                callback.onResult(Either.right(e));
            }
        }
    }
}
