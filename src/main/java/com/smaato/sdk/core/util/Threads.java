package com.smaato.sdk.core.util;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.fi.NullableSupplier;
import com.smaato.sdk.core.util.fi.Supplier;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Runs code on the main (UI) thread or on a handler's thread.
 */
public final class Threads {

    private Threads() {
    }

    /**
     * Posts the runnable to the main thread; it runs later even when called on the main thread.
     */
    public static void runOnUi(@NonNull Runnable runnable) {
        newUiHandler().post(runnable);
    }

    /**
     * Runs the supplier on the main thread and waits for its result.
     */
    @Nullable
    public static <T> T runOnUiBlocking(@NonNull NullableSupplier<T> supplier) {
        return runOnHandlerThreadBlocking(newUiHandler(), (Supplier<T>) supplier::get);
    }

    /**
     * A new handler on the main looper.
     */
    @NonNull
    public static Handler newUiHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Throws an IllegalStateException unless called on the main thread.
     */
    public static void ensureMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called on the main thread");
        }
    }

    /**
     * Runs the runnable at once when called on the handler's thread, else posts it to the handler.
     */
    public static void ensureInvokedOnHandlerThread(@NonNull Handler handler, @NonNull Runnable runnable) {
        if (isHandlerThread(handler)) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * Runs the runnable on the handler's thread and waits until it has run. On the handler's
     * thread it runs at once.
     */
    public static void runOnHandlerThreadBlocking(@NonNull Handler handler, @NonNull Runnable runnable) {
        if (isHandlerThread(handler)) {
            runnable.run();
        } else {
            await(handler, new FutureTask<Void>(runnable, null));
        }
    }

    /**
     * Runs the supplier on the handler's thread and waits for its result. On the handler's
     * thread it runs at once.
     */
    public static <T> T runOnHandlerThreadBlocking(@NonNull Handler handler, @NonNull Supplier<T> supplier) {
        return isHandlerThread(handler) ? supplier.get() : await(handler, new FutureTask<>(supplier::get));
    }

    private static boolean isHandlerThread(@NonNull Handler handler) {
        return handler.getLooper() == Looper.myLooper();
    }

    private static <T> T await(@NonNull Handler handler, @NonNull FutureTask<T> task) {
        handler.post(task);
        try {
            return task.get();
        } catch (ExecutionException e) {
            final Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }
}
