/*
 * Hands each request to the executioner with a callback. When the result arrives on the networking
 * thread, the callback reads the listener field and forwards the success or the error to it, with
 * this client as the source. When no listener is set, the result is only logged as an error and is
 * otherwise lost. The returned task is not started here; the caller starts it.
 */
package com.smaato.sdk.core.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.Task;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.network.execution.Executioner;
import com.smaato.sdk.core.network.execution.NetworkLayerException;
import com.smaato.sdk.core.util.Objects;

/**
 * A {@link NetworkClient} whose tasks run through an {@link Executioner}; the listener set at the
 * time a result comes is told of it.
 */
public final class NetworkHttpClient implements NetworkClient {

    @NonNull
    private final Logger logger;
    @NonNull
    private final Executioner executioner;
    /**
     * Volatile because it is set on the caller's thread and read on the networking thread that
     * delivers results.
     */
    @Nullable
    private volatile Listener listener;

    public NetworkHttpClient(@NonNull Logger logger, @NonNull Executioner executioner) {
        this.logger = Objects.requireNonNull(logger);
        this.executioner = Objects.requireNonNull(executioner);
    }

    @Override
    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Task performNetworkRequest(@NonNull NetworkRequest request, @Nullable Object requestContext) {
        return executioner.submitRequest(request, new Executioner.Callback() {
            @Override
            public void onSuccess(@NonNull Task task, @NonNull NetworkResponse response) {
                // Read once into a local, so a concurrent setListener(null) between the check and
                // the call cannot cause a NullPointerException.
                final Listener current = listener;
                if (current == null) {
                    // Logs the requested URL, including its query items, as the response reports
                    // it.
                    logger.error(LogDomain.CORE, "No listener for the response of %s", response.getRequestUrl());
                } else {
                    current.onRequestSuccess(NetworkHttpClient.this, task, response);
                }
            }

            @Override
            public void onFailure(@NonNull Task task, @NonNull NetworkLayerException exception) {
                final Listener current = listener;
                if (current == null) {
                    // There is no response on failure, so the request's URL without its query
                    // items is logged.
                    logger.error(LogDomain.CORE, "No listener for the error of %s", request.getUrl());
                } else {
                    current.onRequestError(NetworkHttpClient.this, task, exception);
                }
            }
        });
    }
}
