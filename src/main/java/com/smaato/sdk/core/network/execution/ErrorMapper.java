package com.smaato.sdk.core.network.execution;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.network.NetworkClient;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

/**
 * Turns the exception of a failed request into the error type told to the caller.
 */
public interface ErrorMapper<E extends Exception> {

    /**
     * Keeps a {@link NetworkLayerException}; otherwise a socket timeout is TIMEOUT, an
     * interruption CANCELLED, another I/O failure IO_ERROR and anything else GENERIC.
     */
    ErrorMapper<NetworkLayerException> NETWORK_LAYER_EXCEPTION = exception -> {
        if (exception instanceof NetworkLayerException) {
            return (NetworkLayerException) exception;
        }
        final NetworkClient.Error errorType = exception instanceof SocketTimeoutException ? NetworkClient.Error.TIMEOUT
                : exception instanceof InterruptedIOException || exception instanceof InterruptedException ? NetworkClient.Error.CANCELLED
                : exception instanceof IOException ? NetworkClient.Error.IO_ERROR
                : NetworkClient.Error.GENERIC;
        return new NetworkLayerException(errorType, exception.toString(), exception);
    };

    @NonNull
    E map(@NonNull Exception exception);
}
