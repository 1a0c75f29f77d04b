/*
 * submitRequest returns a task that does nothing until start() is called. start() queues run on
 * the executor, and each call queues a new run, so starting a task twice performs the request
 * twice. run asks NetworkActions for the response and gives it to onSuccess. If an Exception is
 * thrown instead, run maps it, logs it and gives it to onFailure.
 */
package com.smaato.sdk.core.network.execution;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.Task;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.network.NetworkRequest;
import com.smaato.sdk.core.network.NetworkResponse;
import com.smaato.sdk.core.util.Objects;

import java.util.concurrent.ExecutorService;

/**
 * Runs each started task's request with {@link NetworkActions} on the executor; a failure is
 * turned into a {@link NetworkLayerException} by the error mapper.
 */
public final class HttpTasksExecutioner implements Executioner {

    @NonNull
    private final Logger logger;
    @NonNull
    private final NetworkActions networkActions;
    @NonNull
    private final ExecutorService executorService;
    @NonNull
    private final ErrorMapper<NetworkLayerException> errorMapper;

    public HttpTasksExecutioner(@NonNull Logger logger, @NonNull NetworkActions networkActions,
                                @NonNull ExecutorService executorService,
                                @NonNull ErrorMapper<NetworkLayerException> errorMapper) {
        this.logger = Objects.requireNonNull(logger);
        this.networkActions = Objects.requireNonNull(networkActions);
        this.executorService = Objects.requireNonNull(executorService);
        this.errorMapper = Objects.requireNonNull(errorMapper);
    }

    @NonNull
    @Override
    public Task submitRequest(@NonNull NetworkRequest request, @NonNull Callback callback) {
        return new Task() {
            @Override
            public void start() {
                // Inside the lambda, this is the anonymous Task, so the callback receives the same
                // task object that the caller holds and can match results to tasks.
                executorService.execute(() -> run(this, request, callback));
            }
        };
    }

    private void run(@NonNull Task task, @NonNull NetworkRequest request, @NonNull Callback callback) {
        final NetworkResponse response;
        try {
            // Only Exception is caught; an Error thrown here propagates on the executor thread and
            // reaches neither callback.
            response = networkActions.performRequest(request);
        } catch (Exception e) {
            // With NETWORK_LAYER_EXCEPTION, for example, a SocketTimeoutException becomes a
            // TIMEOUT error and an existing NetworkLayerException is passed through unchanged.
            final NetworkLayerException exception = errorMapper.map(e);
            logger.error(LogDomain.CORE, "Request to %s failed: %s", request.getUrl(), exception.getMessage());
            callback.onFailure(task, exception);
            return;
        }
        // Called outside the try, so an exception thrown by the success callback is not caught and
        // reported as a failed request.
        callback.onSuccess(task, response);
    }
}
