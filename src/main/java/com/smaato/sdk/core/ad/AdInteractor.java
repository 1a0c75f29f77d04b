/*
 * Pairs one ad object with a state machine of ad events and states. The constructor rejects null
 * for both. Event delivery and listener registration go straight through to that machine, so the
 * machine alone decides transitions and notifies listeners. Subclasses reach it through the
 * protected field.
 */
package com.smaato.sdk.core.ad;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.StateMachine;

/**
 * Keeps a presented ad's object and drives its {@link AdStateMachine}.
 */
public class AdInteractor<T extends AdObject> {

    /**
     * Told when the ad's time to live has run out.
     */
    public interface TtlListener {
        void onTTLExpired(@NonNull AdInteractor interactor);
    }

    @NonNull
    protected final StateMachine<AdStateMachine.Event, AdStateMachine.State> stateMachine;
    @NonNull
    private final T adObject;

    public AdInteractor(@NonNull T adObject,
                        @NonNull StateMachine<AdStateMachine.Event, AdStateMachine.State> stateMachine) {
        this.adObject = Objects.requireNonNull(adObject);
        this.stateMachine = Objects.requireNonNull(stateMachine);
    }

    @NonNull
    public T getAdObject() {
        return adObject;
    }

    public void onEvent(@NonNull AdStateMachine.Event event) {
        stateMachine.onEvent(event);
    }

    public void addStateListener(@NonNull StateMachine.Listener<AdStateMachine.State> listener) {
        stateMachine.addListener(listener);
    }

    public void removeStateListener(@NonNull StateMachine.Listener<AdStateMachine.State> listener) {
        stateMachine.deleteListener(listener);
    }
}
