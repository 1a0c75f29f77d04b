package com.smaato.sdk.core.util;

import androidx.annotation.NonNull;

/**
 * An exception of an SDK component: its error type and the exception behind it.
 *
 * @param <T> the component's error type
 */
public interface SdkComponentException<T> {

    @NonNull
    Exception getReason();

    @NonNull
    T getErrorType();
}
