/*
 * Checks three behaviours of Flow. map and flatMap carry a value through to the subscriber, and
 * switchIfEmpty builds its fallback only when the source produced nothing. An error thrown on the
 * io executor skips later operators and reaches the subscriber on the main thread. Recorder is the
 * subscriber in every test: it requests everything at once and keeps the last value, the error
 * with its thread, and whether completion came. The first two tests assert right after subscribe,
 * which relies on chains without executors finishing synchronously.
 */
package com.smaato.sdk.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.CoreExecutors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class FlowTest {

    @Test
    public void mapAndFlatMapTransformTheValue() {
        Recorder<String> recorder = new Recorder<>();
        // 2 becomes 20 through map, then flatMap yields "value 21", so one value and completion
        // are expected.
        Flow.single(() -> 2)
                .map(x -> x * 10)
                .flatMap(x -> Flow.single(() -> "value " + (x + 1)))
                .subscribe(recorder);
        recorder.assertValue("value 21");
    }

    @Test
    public void switchIfEmptyGoesOnOnlyWhenEmpty() {
        Recorder<String> fromOther = new Recorder<>();
        // maybe returning null gives an empty flow, so the supplier passed to switchIfEmpty is
        // called and its flow's value arrives.
        Flow.<String>maybe(() -> null).switchIfEmpty(() -> Flow.single(() -> "other")).subscribe(fromOther);
        fromOther.assertValue("other");

        Recorder<String> fromFirst = new Recorder<>();
        AtomicBoolean otherCalled = new AtomicBoolean();
        // The supplier sets a flag, so the test can show a non-empty source never calls it.
        Flow.single(() -> "first").switchIfEmpty(() -> {
            otherCalled.set(true);
            return Flow.single(() -> "other");
        }).subscribe(fromFirst);
        fromFirst.assertValue("first");
        assertFalse(otherCalled.get());
    }

    @Test
    public void errorOnIoIsDeliveredOnMainAndSkipsOperators() throws InterruptedException {
        // A fresh CoreExecutors supplies the io executor for the work and the main one for
        // delivery.
        CoreExecutors executors = new CoreExecutors();
        IOException failure = new IOException("no network");
        AtomicBoolean mapped = new AtomicBoolean();
        Recorder<String> recorder = new Recorder<>();

        Flow.<String>single(() -> {
            throw failure;
        }).map(s -> {
            mapped.set(true);
            return s;
        }).subscribeOn(executors.io()).observeOn(executors.main()).subscribe(recorder);

        // the main looper is paused: run what the io thread posts to it
        for (int i = 0; i < 500 && recorder.error == null; i++) {
            // Up to 500 rounds of 10 ms, about five seconds, stopping early once the error
            // arrives.
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertSame(failure, recorder.error);
        // The error must arrive on the main looper's thread, showing observeOn moved delivery off
        // the io thread.
        assertSame(Looper.getMainLooper().getThread(), recorder.thread);
        assertNull(recorder.value);
        assertFalse(recorder.completed);
        // map never ran, since the source threw before emitting anything.
        assertFalse(mapped.get());
    }

    private static final class Recorder<T> implements Flow.Subscriber<T> {
        volatile T value;
        volatile Throwable error;
        volatile boolean completed;
        volatile Thread thread;

        @Override
        public void onSubscribe(@NonNull Subscription subscription) {
            // Long.MAX_VALUE asks for unbounded delivery, so demand never holds the flow back.
            subscription.request(Long.MAX_VALUE);
        }

        @Override
        public void onNext(@NonNull T value) {
            this.value = value;
        }

        @Override
        public void onError(@NonNull Throwable error) {
            // The thread is recorded only for errors, since only the io test checks where delivery
            // happened.
            thread = Thread.currentThread();
            this.error = error;
        }

        @Override
        public void onComplete() {
            completed = true;
        }

        /**
         * A passing value also needs completion and no error.
         */
        void assertValue(T expected) {
            assertEquals(expected, value);
            assertTrue(completed);
            assertNull(error);
        }
    }
}
