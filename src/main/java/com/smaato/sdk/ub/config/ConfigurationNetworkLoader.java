/*
 * Downloads a publisher's configuration text with an HTTP GET and hands it to a listener,
 * restarting the request after failures. fetchConfiguration resets the retry count, stores the
 * publisher id and listener, and calls startTask, which builds the request and starts a Task whose
 * outcome arrives at networkClientListener. A 200 response goes to the listener as a String; any
 * other code, or a network-layer error, goes to retryAfterError. For a network error while
 * offline, retryAfterError waits for connectivity before restarting. taskInProgress is non-null
 * while a fetch runs, and it makes overlapping fetchConfiguration calls return at once.
 */
package com.smaato.sdk.ub.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.smaato.sdk.core.Task;
import com.smaato.sdk.core.network.NetworkClient;
import com.smaato.sdk.core.network.NetworkHttpRequest;
import com.smaato.sdk.core.network.NetworkRequest;
import com.smaato.sdk.core.network.NetworkResponse;
import com.smaato.sdk.core.network.NetworkStateMonitor;
import com.smaato.sdk.core.network.execution.NetworkLayerException;
import com.smaato.sdk.core.util.CurrentTimeProvider;
import com.smaato.sdk.core.util.Either;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.ub.BuildConfig;
import com.smaato.sdk.ub.ReporterSettings;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static com.smaato.sdk.core.util.Either.left;
import static com.smaato.sdk.core.util.Either.right;
import static com.smaato.sdk.core.util.Objects.onNotNull;

final class ConfigurationNetworkLoader {

    /**
     * Used to round the request timestamp down to the start of its UTC day.
     */
    private static final long MILLIS_IN_A_DAY = TimeUnit.DAYS.toMillis(1);

    @NonNull
    private final NetworkClient networkClient;
    @NonNull
    private final NetworkStateMonitor networkStateMonitor;
    @NonNull
    private final AtomicInteger numberOfRetries = new AtomicInteger();
    @NonNull
    private CurrentTimeProvider currentTimeProvider;
    @Nullable
    private Listener listener;
    /**
     * Volatile because the network callbacks read and clear it outside the synchronized methods.
     */
    @Nullable
    private volatile Task taskInProgress;
    @Nullable
    private String publisherId;
    @NonNull
    private final NetworkStateMonitor.Callback connectionStateListener = new NetworkStateMonitor.Callback() {
        @Override
        public final void onNetworkStateChanged(boolean online) {
            if (online) {
                networkStateMonitor.removeCallback(this);
                ConfigurationNetworkLoader.this.startTask();
            }
        }
    };

    interface Listener {

        @WorkerThread
        void onSuccess(@NonNull String data);

        @WorkerThread
        void onError(@NonNull Either<HttpException, NetworkException> error);
    }

    ConfigurationNetworkLoader(@NonNull NetworkClient networkClient,
                               @NonNull NetworkStateMonitor networkStateMonitor,
                               @NonNull CurrentTimeProvider currentTimeProvider) {
        this.networkClient = Objects.requireNonNull(networkClient);
        this.networkStateMonitor = Objects.requireNonNull(networkStateMonitor);
        this.currentTimeProvider = Objects.requireNonNull(currentTimeProvider);
        // Field initializers run before the constructor body, so networkClientListener is already
        // assigned even though it is declared below.
        networkClient.setListener(networkClientListener);
    }

    @NonNull
    private final NetworkClient.Listener networkClientListener = new NetworkClient.Listener() {
        @Override
        public final void onRequestSuccess(@NonNull NetworkClient networkClient,
                                           @NonNull Task task,
                                           @NonNull NetworkResponse networkResponse) {
            final int code = networkResponse.getResponseCode();
            if (code == 200) {
                ConfigurationNetworkLoader.this.taskInProgress = null;
                final byte[] body = networkResponse.getBody();
                // A missing body becomes an empty string; the bytes are decoded with the platform
                // default charset.
                onNotNull(listener, l -> l.onSuccess(body == null ? "" : new String(body)));
            } else {
                // Every non-200 code is treated as an HTTP failure and retried, not delivered.
                retryAfterError(left(new HttpException("Request failed with responseCode = " + code, networkResponse)));
            }
        }

        @Override
        public final void onRequestError(@NonNull NetworkClient networkClient,
                                         @NonNull Task task,
                                         @NonNull NetworkLayerException exception) {
            retryAfterError(right(new NetworkException(exception.getMessage())));
        }
    };

    /**
     * If a task is already running, the call returns without effect, so the second caller's
     * publisher id and listener are dropped.
     */
    final synchronized void fetchConfiguration(@NonNull String publisherId,
                                               @NonNull Listener listener) {
        if (taskInProgress != null) {
            return;
        }

        numberOfRetries.set(0);
        this.listener = listener;
        this.publisherId = publisherId;
        startTask();
    }

    private synchronized void startTask() {
        // A system property, when set, replaces the build-time base URL; the path is the publisher
        // id with a ".cfg1" suffix.
        NetworkHttpRequest networkRequest = new NetworkHttpRequest.Builder()
                .setUrl(String.format("%s/%s.cfg1", System.getProperty(ReporterSettings.CONFIG_URL_PROPERTY, BuildConfig.CONFIGURATION_URL), publisherId))
                .setMethod(NetworkRequest.Method.GET)
                .setQueryItems(new HashMap<String, String>() {{
                    // Example: 1,000,000,000,000 ms / 86,400,000 = 11574 (integer division), times
                    // 86,400,000 gives 999,993,600,000, divided by 1000 gives tv=999993600. Every
                    // request in the same UTC day therefore carries the same value.
                    put("tv", String.valueOf(
                            (currentTimeProvider.currentMillisUtc() / MILLIS_IN_A_DAY * MILLIS_IN_A_DAY)
                                    / 1_000));
                }})
                .build();
        final Task task = networkClient.performNetworkRequest(networkRequest, null);
        // Stored before start so that a callback arriving from the started task sees the current
        // task.
        taskInProgress = task;
        task.start();
    }

    private void retryAfterError(@NonNull Either<HttpException, NetworkException> exception) {
        // give up after five retries
        if (numberOfRetries.get() >= 5) {
            taskInProgress = null;
            onNotNull(listener, l -> l.onError(exception));
            return;
        }

        numberOfRetries.incrementAndGet();

        // A right value means a NetworkException. HTTP errors are restarted at once, whatever the
        // connectivity.
        if (exception.right() != null) {
            if (networkStateMonitor.isOnline()) {
                startTask();
            } else {
                networkStateMonitor.addCallback(connectionStateListener);
            }
        } else {
            startTask();
        }
    }

    static final class HttpException extends Exception {

        /**
         * Keeps the full response so the listener can inspect the failing reply.
         */
        @NonNull
        final NetworkResponse response;

        private HttpException(@NonNull String message, @NonNull NetworkResponse networkResponse) {
            super(message);
            this.response = networkResponse;
        }
    }

    static final class NetworkException extends Exception {

        private NetworkException(@NonNull String message) {
            super(message);
        }
    }
}
