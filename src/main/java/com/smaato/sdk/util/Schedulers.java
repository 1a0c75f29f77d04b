package com.smaato.sdk.util;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

/**
 * Executors for background work and for the main thread. The SDK's
 * {@code com.smaato.sdk.flow.Flow.Executors} are Schedulers, so one instance serves both.
 */
public interface Schedulers {

    @NonNull
    Executor io();

    @NonNull
    Executor main();
}
