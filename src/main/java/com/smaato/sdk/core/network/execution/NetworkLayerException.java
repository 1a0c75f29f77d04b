/*
 * Carries the NetworkClient.Error category that NetworkActions gives to failures it raises itself
 * (no connection, refused URL, too many redirects), alongside the usual message and optional
 * cause.
 */
package com.smaato.sdk.core.network.execution;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.network.NetworkClient;
import com.smaato.sdk.core.util.Objects;

/**
 * Why a network request got no response.
 */
public final class NetworkLayerException extends Exception {

    @NonNull
    private final NetworkClient.Error errorType;

    public NetworkLayerException(@NonNull NetworkClient.Error errorType, @NonNull String message, @Nullable Throwable cause) {
        super(message, cause);
        this.errorType = Objects.requireNonNull(errorType);
    }

    @NonNull
    public NetworkClient.Error getErrorType() {
        return errorType;
    }
}
