package com.smaato.sdk.core.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A finite state machine. Each event moves the machine from its current state to the state the
 * transition table names for that event and state; events with no such transition are ignored.
 * Listeners hear of each transition on the thread that fired the event. Build one with
 * {@link Builder}.
 *
 * @param <E> events
 * @param <S> states
 */
public final class StateMachine<E, S> {

    /**
     * Told of each transition.
     */
    public interface Listener<S> {
        void onStateChanged(@NonNull S oldState, @NonNull S newState, @Nullable Metadata metadata);
    }

    @NonNull
    private final Map<E, Map<S, S>> transitions;
    @NonNull
    private final List<Listener<S>> listeners = new CopyOnWriteArrayList<>();
    @NonNull
    private S currentState;

    private StateMachine(@NonNull S initialState, @NonNull Map<E, Map<S, S>> transitions) {
        this.currentState = initialState;
        this.transitions = transitions;
    }

    public void addListener(@NonNull Listener<S> listener) {
        listeners.add(Objects.requireNonNull(listener));
    }

    public void deleteListener(@NonNull Listener<S> listener) {
        listeners.remove(listener);
    }

    @NonNull
    public synchronized S getCurrentState() {
        return currentState;
    }

    /**
     * True when the event has a transition from the current state.
     */
    public synchronized boolean isTransitionAllowed(@NonNull E event) {
        return nextState(event) != null;
    }

    /**
     * Moves to the event's target state and tells the listeners; does nothing when the event has
     * no transition from the current state.
     */
    public void onEvent(@NonNull E event) {
        final S oldState;
        final S newState;
        synchronized (this) {
            newState = nextState(event);
            if (newState == null) {
                return;
            }
            oldState = currentState;
            currentState = newState;
        }
        for (Listener<S> listener : listeners) {
            listener.onStateChanged(oldState, newState, null);
        }
    }

    @Nullable
    private S nextState(@NonNull E event) {
        final Map<S, S> targets = transitions.get(event);
        return targets == null ? null : targets.get(currentState);
    }

    /**
     * Collects the initial state and the transitions.
     */
    public static final class Builder<E, S> {

        @NonNull
        private final Map<E, Map<S, S>> transitions = new HashMap<>();
        @Nullable
        private S initialState;

        @NonNull
        public Builder<E, S> setInitialState(@NonNull S initialState) {
            this.initialState = initialState;
            return this;
        }

        /**
         * On event, the machine in state from moves to state to (which may equal from).
         */
        @NonNull
        public Builder<E, S> addTransition(@NonNull E event, @NonNull S from, @NonNull S to) {
            Map<S, S> targets = transitions.get(event);
            if (targets == null) {
                targets = new HashMap<>();
                transitions.put(event, targets);
            }
            targets.put(from, to);
            return this;
        }

        @NonNull
        public StateMachine<E, S> build() {
            return new StateMachine<>(Objects.requireNonNull(initialState, "initial state is not set"), transitions);
        }
    }
}
