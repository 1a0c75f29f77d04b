/*
 * Downloads a named configuration over HTTP with retries and reports either the body or an error
 * to one FetchListener. fetch records the name and listener, resets the retry counter and starts a
 * GET. The client listener passes a 200 body on through BodyConsumer and sends every other outcome
 * to handleResult. Non-200 replies are resent at once, while transport errors first wait until the
 * network is online, using a NetworkChangeListener that calls sendRequest again. currentTask marks
 * a fetch in progress and is cleared only when a result is delivered, so fetch calls made in the
 * meantime are ignored.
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
import com.smaato.sdk.core.util.Either;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.notifier.ChangeNotifier;
import com.smaato.sdk.ub.ReporterSettings;

import java.util.concurrent.atomic.AtomicInteger;

final class ConfigFetcher {

    /**
     * Counts retries of the current fetch; fetch resets it and handleResult increments it before
     * each resend.
     */
    @NonNull
    private final AtomicInteger requestCount = new AtomicInteger();

    @NonNull
    final NetworkStateMonitor stateMonitor;

    @NonNull
    private final NetworkClient client;
    @NonNull
    private final NetworkClient.Listener listener = new NetworkClient.Listener() {
        @Override
        public void onRequestSuccess(@NonNull NetworkClient networkClient,
                                     @NonNull Task task,
                                     @NonNull NetworkResponse response) {

            final int responseCode = response.getResponseCode();

            // Only exactly 200 counts as success; codes such as 204 or 304 go through the failure
            // and retry path.
            if (responseCode == 200) {
                // Cleared before notifying, so a fetch started from inside onBody is not discarded
                // as a duplicate.
                currentTask = null;
                Objects.onNotNull(callback, BodyConsumer.forBody(response.getBody()));
            } else {
                final String message = "Request failed with responseCode = " + responseCode;
                handleResult(Either.left(new ResponseException(message, response)));
            }
        }

        @Override
        public void onRequestError(@NonNull NetworkClient networkClient,
                                   @NonNull Task task,
                                   @NonNull NetworkLayerException exception) {

            // Transport failures go on the right side of the Either, which handleResult reads as a
            // lost connection.
            handleResult(Either.right(new RequestException(exception.getMessage())));
        }
    };

    /**
     * Keeps the registered connectivity listener so that NetworkChangeListener can unregister that
     * same instance.
     */
    @Nullable
    ChangeNotifier.Listener<Boolean> networkListener;
    /**
     * Written from network callbacks without the lock as well as under it, so volatile keeps the
     * value visible across threads.
     */
    @Nullable
    private volatile Task currentTask;
    /**
     * Listener for the current fetch; replaced by each fetch call that is not ignored.
     */
    @Nullable
    private FetchListener callback;
    @Nullable
    private String configName;

    ConfigFetcher(@NonNull NetworkClient client, @NonNull NetworkStateMonitor stateMonitor) {
        this.client = Objects.requireNonNull(client);
        this.stateMonitor = Objects.requireNonNull(stateMonitor);
        // A single listener is registered on the client, so all responses from this client are
        // handled by this fetcher.
        client.setListener(listener);
    }

    synchronized final void fetch(@NonNull String configName, @NonNull FetchListener callback) {
        // The ignored call's callback is not stored, so that caller never receives a result.
        if (currentTask != null) {
            // discard second request if already wait for previous
            return;
        }
        // Each accepted fetch starts with a fresh retry budget.
        requestCount.set(0);
        this.callback = callback;
        this.configName = configName;
        sendRequest();
    }

    /**
     * The URL is baseUrl/configName.cfg1, baseUrl being the setting of
     * {@link ReporterSettings#CONFIG_URL_PROPERTY}; configName "abc" gives baseUrl + "/abc.cfg1".
     */
    synchronized final void sendRequest() {
        // The system property is read on every request, so a change to it takes effect on the next
        // retry.
        final NetworkRequest configRequest = new NetworkHttpRequest.Builder()
                .setUrl(String.format("%s/%s.cfg1", System.getProperty(ReporterSettings.CONFIG_URL_PROPERTY, ReporterSettings.baseUrl), configName))
                .setMethod(NetworkRequest.Method.GET)
                .build();
        // The task is recorded before start, so fetch sees a request in progress as soon as it is
        // issued.
        currentTask = client.performNetworkRequest(configRequest, null);
        currentTask.start();
    }

    private void handleResult(@NonNull Either<ResponseException, RequestException> fetchError) {
        // give up and report the error after five retries
        if (requestCount.get() >= 5) {
            currentTask = null;
            Objects.onNotNull(callback, EitherConsumer.forEither(fetchError));
            return;
        }

        // Trace: the counter starts at 0, failures one through five each increment it and resend,
        // and the sixth failure is reported, so one fetch makes at most six requests.
        requestCount.incrementAndGet();
        // The right side holds a RequestException from the network layer; the left side holds a
        // non-200 ResponseException, which is resent immediately.
        final boolean failedConnection = fetchError.right() != null;
        if (failedConnection) {
            waitForNetwork();
        } else {
            sendRequest();
        }
    }

    private void waitForNetwork() {
        // When already online the request is resent at once; otherwise a listener is registered
        // and the resend waits for connectivity.
        if (stateMonitor.isOnline()) {
            sendRequest();
        } else {
            networkListener = NetworkChangeListener.forFetcher(this);
            stateMonitor.getNetworkStateChangeNotifier().addListener(networkListener);
        }
    }

    /**
     * Receives the outcome of a fetch: onBody with the text of a 200 response, or onError once
     * retries run out.
     */
    interface FetchListener {
        @WorkerThread
        void onError(@NonNull Either<ResponseException, RequestException> fetchError);

        @WorkerThread
        void onBody(@NonNull String response);
    }

    /**
     * Keeps only the message of the network-layer failure; the original exception is not attached
     * as a cause.
     */
    static final class RequestException extends Exception {
        private RequestException(@NonNull String description) {
            super(description);
        }
    }

    /**
     * Keeps the whole NetworkResponse so listeners can read the status code, as ConfigLoader does
     * to pick an error category.
     */
    final static class ResponseException extends Exception {

        @NonNull
        private final NetworkResponse response;

        private ResponseException(@NonNull String description, @NonNull NetworkResponse response) {
            super(description);
            this.response = response;
        }

        @NonNull
        final NetworkResponse getResponse() {
            return response;
        }
    }
}
