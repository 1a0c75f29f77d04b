/*
 * Builds lazy chains that produce at most one value and runs them when subscribed. Each factory
 * makes a Source, and each operator wraps the current flow in a new Flow. Subscribing that wrapper
 * subscribes its upstream with a Subscriber around the downstream one, so subscribing walks back
 * from the last operator to the Source. The Source hands a Subscription down through onSubscribe.
 * A request on it runs the callable synchronously and pushes onNext and then onComplete, or
 * onError, back down the chain. flatMap and switchIfEmpty use Switch, which moves the downstream's
 * request and cancel onto the next flow's subscription and forwards the recorded request to it.
 */
package com.smaato.sdk.flow;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.core.util.fi.Function;
import com.smaato.sdk.util.Schedulers;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A flow of at most one value: a source and operators, run when a {@link Subscriber} subscribes.
 * The source does its work when the subscriber requests, on the requesting thread (the
 * {@link #subscribeOn(Executor)} executor when the subscriber requests from onSubscribe), and the
 * subscriber is called on that thread too, unless {@link #observeOn(Executor)} moves it.
 */
public abstract class Flow<T> {

    /**
     * Package-private, so only the subclasses here (Source, the lift and subscribeOn wrappers, the
     * operators' flows) can extend Flow.
     */
    Flow() {
    }

    /**
     * For Source this calls onSubscribe with a new Subscription; for the wrappers it subscribes
     * the upstream with a subscriber that wraps this one.
     */
    abstract void subscribeActual(@NonNull Subscriber<? super T> subscriber);

    /**
     * Emits the value of the callable; fails with a NullPointerException if it returns null.
     */
    @NonNull
    public static <T> Flow<T> single(@NonNull Callable<? extends T> callable) {
        // nullIsEmpty is false, so a null result from the callable becomes a NullPointerException
        // sent to onError.
        return new Source<>(callable, false, null);
    }

    /**
     * Same as {@link #single(Callable)}.
     */
    @NonNull
    public static <T> Flow<T> fromCallable(@NonNull Callable<? extends T> callable) {
        return single(callable);
    }

    /**
     * Emits the value of the callable; completes empty if it returns null.
     */
    @NonNull
    public static <T> Flow<T> maybe(@NonNull Callable<? extends T> callable) {
        return new Source<>(callable, true, null);
    }

    /**
     * Runs the action, then completes empty.
     */
    @NonNull
    public static Flow<Void> fromAction(@NonNull Runnable action) {
        // The callable always returns null, which maybe treats as empty, so the flow completes
        // without onNext; an exception from the action reaches onError through Source's catch.
        return maybe(() -> {
            action.run();
            return null;
        });
    }

    @NonNull
    public static <T> Flow<T> error(@NonNull Throwable error) {
        // The callable is null here, but Source never calls it because a preset error skips the
        // callable.
        return new Source<>(null, false, error);
    }

    @NonNull
    public final <R> Flow<R> map(@NonNull Function<? super T, ? extends R> mapper) {
        return lift(downstream -> new Operator<T, R>(downstream) {
            @Override
            public void onNext(@NonNull T value) {
                R result;
                try {
                    // nonNull turns a null mapper result into a NullPointerException that is
                    // caught below, so the downstream never gets a null value.
                    result = nonNull(mapper.apply(value));
                } catch (Exception e) {
                    // fail sets done, so the onComplete that the Source sends after onNext is
                    // dropped and the downstream ends once, with this error.
                    fail(e);
                    return;
                }
                downstream.onNext(result);
            }
        });
    }

    /**
     * Emits what the flow made from the value emits.
     */
    @NonNull
    public final <R> Flow<R> flatMap(@NonNull Function<? super T, ? extends Flow<? extends R>> mapper) {
        // Switch passes itself downstream as the subscription, so later requests and cancels reach
        // whichever flow is current.
        return lift(downstream -> new Switch<T, R>(downstream) {
            @Override
            public void onNext(@NonNull T value) {
                Flow<? extends R> next;
                try {
                    next = nonNull(mapper.apply(value));
                } catch (Exception e) {
                    fail(e);
                    return;
                }
                // The next flow runs inside this call; the upstream's onComplete that follows is
                // ignored because switchTo set switched.
                switchTo(next);
            }
        });
    }

    /**
     * Goes on with the flow the callable returns if this one completes empty.
     */
    @NonNull
    public final Flow<T> switchIfEmpty(@NonNull Callable<? extends Flow<? extends T>> other) {
        return lift(downstream -> new Switch<T, T>(downstream) {
            // Set to false by any value; it stays true when the upstream completes without one.
            private boolean empty = true;

            @Override
            public void onNext(@NonNull T value) {
                empty = false;
                downstream.onNext(value);
            }

            @Override
            void onUpstreamComplete() {
                // A value was passed, so end normally instead of switching.
                if (!empty) {
                    complete();
                    return;
                }
                Flow<? extends T> next;
                try {
                    // A null flow from the callable becomes a NullPointerException and is sent as
                    // the error.
                    next = nonNull(other.call());
                } catch (Exception e) {
                    fail(e);
                    return;
                }
                switchTo(next);
            }
        });
    }

    @NonNull
    public final Flow<T> doOnNext(@NonNull Consumer<? super T> action) {
        return lift(downstream -> new Operator<T, T>(downstream) {
            @Override
            public void onNext(@NonNull T value) {
                try {
                    // An exception from the action becomes the error and the value is not passed
                    // on.
                    action.accept(value);
                } catch (Exception e) {
                    fail(e);
                    return;
                }
                downstream.onNext(value);
            }
        });
    }

    /**
     * Subscribes to this flow on the executor.
     */
    @NonNull
    public final Flow<T> subscribeOn(@NonNull Executor executor) {
        return new Flow<T>() {
            @Override
            void subscribeActual(@NonNull Subscriber<? super T> subscriber) {
                // The Source's onSubscribe, and the callable too when the subscriber requests from
                // onSubscribe, run on the executor's thread.
                executor.execute(() -> Flow.this.subscribeActual(subscriber));
            }
        };
    }

    /**
     * Calls the subscriber's onNext, onComplete and onError on the executor, in one task.
     */
    @NonNull
    public final Flow<T> observeOn(@NonNull Executor executor) {
        return lift(downstream -> new Operator<T, T>(downstream) {
            @Nullable
            private T value;

            @Override
            public void onNext(@NonNull T value) {
                // The value is held rather than passed; the task built in onComplete delivers it.
                this.value = value;
            }

            @Override
            public void onError(@NonNull Throwable error) {
                executor.execute(() -> downstream.onError(error));
            }

            @Override
            public void onComplete() {
                // Copied into a local before the task is scheduled, so the task does not read the
                // field from the other thread.
                T result = value;
                executor.execute(() -> {
                    // result is null when the upstream completed empty; then only onComplete is
                    // called.
                    if (result != null) {
                        downstream.onNext(result);
                    }
                    downstream.onComplete();
                });
            }
        });
    }

    public final void subscribe(@NonNull Subscriber<? super T> subscriber) {
        // Nothing runs until the subscriber calls request, either from onSubscribe or later.
        subscribeActual(subscriber);
    }

    /**
     * Runs the flow and drops its value; an error is only logged.
     */
    public final void subscribe() {
        subscribe(new Subscriber<T>() {
            @Override
            public void onSubscribe(@NonNull Subscription subscription) {
                // Requesting inside onSubscribe starts the work at once, on the thread that
                // subscribed the Source.
                subscription.request(Long.MAX_VALUE);
            }

            @Override
            public void onNext(@NonNull T value) {
            }

            @Override
            public void onError(@NonNull Throwable error) {
                Log.e("Flow", "Unhandled error of a flow", error);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @NonNull
    private <R> Flow<R> lift(@NonNull Function<Subscriber<? super R>, Subscriber<? super T>> operator) {
        return new Flow<R>() {
            @Override
            void subscribeActual(@NonNull Subscriber<? super R> subscriber) {
                // operator.apply builds the upstream-facing subscriber around the downstream one,
                // and that subscriber is then subscribed to this flow.
                Flow.this.subscribeActual(operator.apply(subscriber));
            }
        };
    }

    @NonNull
    private static <V> V nonNull(@Nullable V value) {
        if (value == null) {
            throw new NullPointerException("A flow function returned null");
        }
        return value;
    }

    /**
     * Receives the subscription, then at most one value followed by completion, or an error.
     */
    public interface Subscriber<T> {

        void onSubscribe(@NonNull Subscription subscription);

        void onNext(@NonNull T value);

        void onError(@NonNull Throwable error);

        void onComplete();
    }

    /**
     * The executors that flows run on.
     */
    public interface Executors extends Schedulers {

        /**
         * Makes daemon threads named name-1, name-2, ... with the given priority.
         */
        class NamedFactory implements ThreadFactory {

            @NonNull
            private final String name;
            private final int priority;
            /**
             * Starts at 0 and incrementAndGet runs first, so the first thread of a factory named
             * io is io-1, then io-2.
             */
            private final AtomicInteger count = new AtomicInteger();

            public NamedFactory(@NonNull String name, int priority) {
                this.name = name;
                this.priority = priority;
            }

            @Override
            public Thread newThread(@NonNull Runnable runnable) {
                Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
                // Daemon threads do not keep the JVM running.
                thread.setDaemon(true);
                thread.setPriority(priority);
                return thread;
            }
        }
    }

    /**
     * In each factory above exactly one of callable and error is non-null.
     */
    private static final class Source<T> extends Flow<T> {

        @Nullable
        private final Callable<? extends T> callable;
        private final boolean nullIsEmpty;
        @Nullable
        private final Throwable error;

        Source(@Nullable Callable<? extends T> callable, boolean nullIsEmpty, @Nullable Throwable error) {
            this.callable = callable;
            this.nullIsEmpty = nullIsEmpty;
            this.error = error;
        }

        @Override
        void subscribeActual(@NonNull Subscriber<? super T> subscriber) {
            subscriber.onSubscribe(new Subscription() {
                private final AtomicLong requested = new AtomicLong();
                // Volatile so a cancel made on another thread is seen by request.
                private volatile boolean cancelled;

                @Override
                public void request(long n) {
                    SubscriptionHelper.requestOnce(requested, n);
                    if (cancelled) {
                        return;
                    }
                    T value = null;
                    // A preset error skips the callable entirely.
                    Throwable failure = error;
                    if (failure == null) {
                        try {
                            value = callable.call();
                            // For maybe, null means empty; for single, null is an error.
                            if (value == null && !nullIsEmpty) {
                                failure = new NullPointerException("The callable returned null");
                            }
                        } catch (Exception e) {
                            failure = e;
                        }
                    }
                    // Checked again because cancel may arrive while the callable runs; a cancelled
                    // subscription gets no further signal.
                    if (cancelled) {
                        return;
                    }
                    if (failure != null) {
                        subscriber.onError(failure);
                        return;
                    }
                    if (value != null) {
                        subscriber.onNext(value);
                    }
                    // Checked once more because the subscriber may cancel inside onNext, and then
                    // it gets no completion.
                    if (!cancelled) {
                        subscriber.onComplete();
                    }
                }

                @Override
                public void cancel() {
                    // Only sets the flag; a callable already running is not stopped, but the
                    // checks in request see the flag.
                    cancelled = true;
                }
            });
        }
    }

    /**
     * Passes the subscription, the end and errors on; ends the downstream once.
     */
    private abstract static class Operator<T, R> implements Subscriber<T> {

        @NonNull
        final Subscriber<? super R> downstream;
        private boolean done;

        Operator(@NonNull Subscriber<? super R> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(@NonNull Subscription subscription) {
            // The upstream subscription goes down unchanged, so the downstream's request and
            // cancel reach the source directly.
            downstream.onSubscribe(subscription);
        }

        @Override
        public void onError(@NonNull Throwable error) {
            fail(error);
        }

        @Override
        public void onComplete() {
            complete();
        }

        /**
         * complete and fail share done, so the downstream gets at most one terminal signal from
         * this operator.
         */
        final void complete() {
            if (!done) {
                done = true;
                downstream.onComplete();
            }
        }

        final void fail(@NonNull Throwable error) {
            if (!done) {
                done = true;
                downstream.onError(error);
            }
        }
    }

    /**
     * An operator that may go on with another flow: the downstream's request and cancel then go
     * to that flow instead of the upstream.
     */
    private abstract static class Switch<T, R> extends Operator<T, R> implements Subscription {

        /**
         * Holds the upstream's subscription first, then the next flow's after switchTo.
         */
        private final AtomicReference<Subscription> current = new AtomicReference<>();
        /**
         * Kept so that switchTo can hand the downstream's request on to the next flow.
         */
        private final AtomicLong requested = new AtomicLong();
        private volatile boolean switched;

        Switch(@NonNull Subscriber<? super R> downstream) {
            super(downstream);
        }

        @Override
        public void onSubscribe(@NonNull Subscription subscription) {
            // Stored before onSubscribe goes down, because the downstream may request inside
            // onSubscribe and request reads current.
            current.set(subscription);
            downstream.onSubscribe(this);
        }

        @Override
        public void request(long n) {
            SubscriptionHelper.requestOnce(requested, n);
            current.get().request(n);
        }

        @Override
        public void cancel() {
            SubscriptionHelper.cancel(current);
        }

        @Override
        public void onComplete() {
            // After a switch the upstream's completion is ignored; the end comes from the next
            // flow.
            if (!switched) {
                onUpstreamComplete();
            }
        }

        /**
         * The default end for an upstream that completes; switchIfEmpty overrides it.
         */
        void onUpstreamComplete() {
            complete();
        }

        final void switchTo(@NonNull Flow<? extends R> next) {
            // Set before subscribing the next flow, because the upstream's onComplete arrives only
            // after onNext returns.
            switched = true;
            Subscription upstream = current.get();
            next.subscribeActual(new Subscriber<R>() {
                @Override
                public void onSubscribe(@NonNull Subscription subscription) {
                    // The swap works only while current still holds the upstream subscription seen
                    // at the switch; otherwise the new subscription is cancelled and never
                    // requested.
                    if (current.compareAndSet(upstream, subscription)) {
                        // The next flow gets the amount recorded from the downstream's request,
                        // for example Long.MAX_VALUE from subscribe().
                        subscription.request(requested.get());
                    } else {
                        subscription.cancel();
                    }
                }

                @Override
                public void onNext(@NonNull R value) {
                    downstream.onNext(value);
                }

                @Override
                public void onError(@NonNull Throwable error) {
                    // Errors and completion of the next flow go through the shared done flag, so
                    // the downstream still ends once.
                    fail(error);
                }

                @Override
                public void onComplete() {
                    complete();
                }
            });
        }
    }
}
