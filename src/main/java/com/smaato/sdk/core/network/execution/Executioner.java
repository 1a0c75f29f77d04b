package com.smaato.sdk.core.network.execution;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.Task;
import com.smaato.sdk.core.network.NetworkRequest;
import com.smaato.sdk.core.network.NetworkResponse;

/**
 * Runs network requests as tasks.
 */
public interface Executioner {

    /**
     * Told of the result of a task, on the thread that ran it.
     */
    interface Callback {
        void onSuccess(@NonNull Task task, @NonNull NetworkResponse response);

        void onFailure(@NonNull Task task, @NonNull NetworkLayerException exception);
    }

    /**
     * Makes a task that performs the request once started and tells the callback of its result.
     */
    @NonNull
    Task submitRequest(@NonNull NetworkRequest request, @NonNull Callback callback);
}
