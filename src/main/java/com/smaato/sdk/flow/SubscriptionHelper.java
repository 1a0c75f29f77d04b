/*
 * Helpers for subscriptions: one allows a single positive demand request through an atomic
 * counter, and the other cancels a held subscription at most once by swapping in a no-op sentinel.
 */
package com.smaato.sdk.flow;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

abstract class SubscriptionHelper {

    private static final Subscription EMPTY_SUBSCRIPTION = new Subscription() {
        @Override
        public final void request(long n) {
        }

        @Override
        public final void cancel() {
        }
    };

    private SubscriptionHelper() {
    }

    static void requestOnce(@NonNull AtomicLong requested, long n) {
        if (n <= 0L) {
            throw new IllegalArgumentException("negative sequence size requested");
        }
        // Succeeds only from zero, so any second call throws.
        if (!requested.compareAndSet(0L, n)) {
            throw new IllegalArgumentException("request called more than once");
        }
    }

    static void cancel(@NonNull AtomicReference<Subscription> subscription) {
        Subscription currentSubscription = subscription.get();
        Subscription emptySubscription;
        // The atomic swap lets only the caller that takes the real subscription cancel it; a null
        // slot just becomes the sentinel.
        if (currentSubscription != EMPTY_SUBSCRIPTION &&
            (emptySubscription = subscription.getAndSet(EMPTY_SUBSCRIPTION)) != EMPTY_SUBSCRIPTION &&
            emptySubscription != null) {
            emptySubscription.cancel();
        }
    }
}
