package com.smaato.sdk.core.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.Task;
import com.smaato.sdk.core.network.execution.NetworkLayerException;

/**
 * Performs network requests and tells its one listener of each result.
 */
public interface NetworkClient {

    /**
     * Why a request got no response.
     */
    enum Error {
        TIMEOUT,
        NO_NETWORK_CONNECTION,
        CANCELLED,
        IO_ERROR,
        IO_TOO_MANY_REDIRECTS,
        GENERIC
    }

    /**
     * Told of the result of each task of the client, on the networking thread that ran it.
     */
    interface Listener {
        void onRequestSuccess(@NonNull NetworkClient networkClient, @NonNull Task task, @NonNull NetworkResponse response);

        void onRequestError(@NonNull NetworkClient networkClient, @NonNull Task task, @NonNull NetworkLayerException exception);
    }

    /**
     * Sets the listener that is told of the results; it replaces the previous one.
     */
    void setListener(@Nullable Listener listener);

    /**
     * Makes a task that performs the request once started.
     *
     * @param requestContext an optional tag of the caller's; the client does not read it
     */
    @NonNull
    Task performNetworkRequest(@NonNull NetworkRequest request, @Nullable Object requestContext);
}
