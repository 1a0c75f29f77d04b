/*
 * Supplies the two executors the SDK pipeline runs on: a shared thread pool for background work
 * and an executor that posts tasks to the Android main thread. Each is wrapped in Lazy, so the
 * pool and the main-thread Handler are built from their suppliers on request rather than when this
 * object is created.
 */
package com.smaato.sdk.core;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Lazy;
import com.smaato.sdk.flow.Flow;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Here you can provide a different implementation of {@link Flow.Executors} and
 * change executors for SDK pipeline behaviour, if needed.
 */
public class CoreExecutors implements Flow.Executors {

    /**
     * Pool sizes follow the core count: with 4 processors the core size is 4 and the maximum 9,
     * while with 1 processor the Math.max floor gives 2 and 3. Threads beyond the core count end
     * after 60 idle seconds.
     */
    private final Lazy<Executor> ioExecutor = Lazy.of(() -> new ThreadPoolExecutor(
            Math.max(2, Runtime.getRuntime().availableProcessors()),
            Math.max(2, 2 * Runtime.getRuntime().availableProcessors() + 1),
            60L,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(),
            new Flow.Executors.NamedFactory("io", 1)
    ));
    private final Lazy<Executor> mainExecutor = Lazy.of(MainExecutor::new);


    @NonNull
    @Override
    public Executor io() {
        return ioExecutor.get();
    }

    @NonNull
    @Override
    public Executor main() {
        return mainExecutor.get();
    }


    private static class MainExecutor implements Executor {

        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Returns at once; the command runs later on the main thread's message queue, in
            // posting order.
            handler.post(command);
        }
    }
}
