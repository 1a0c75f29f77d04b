package com.smaato.sdk.flow;

/**
 * The link between a {@link Flow} and its {@link Flow.Subscriber}: the flow starts its work when
 * the subscriber requests, and stops emitting once cancelled.
 */
public interface Subscription {

    /**
     * Requests the values; only the first call is allowed, with n greater than 0.
     */
    void request(long n);

    void cancel();
}
