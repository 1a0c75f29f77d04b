package com.smaato.sdk.core.lifecycle;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The lifecycle of an owner that has no Android lifecycle of its own (e.g. a mediation adapter's
 * ad): the owner reports when it resumes and when it is destroyed, and the observers hear of it.
 */
public final class LifecycleAdapter {

    public enum State {
        CREATED,
        RESUMED,
        DESTROYED
    }

    /**
     * Told of each state the owner moves to.
     */
    public interface Observer {
        void onStateChanged(@NonNull Object owner, @NonNull State state);
    }

    @NonNull
    private final Object owner;
    @NonNull
    private final List<Observer> observers = new CopyOnWriteArrayList<>();
    @NonNull
    private State state = State.CREATED;

    public LifecycleAdapter(@NonNull Object owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    /**
     * Adds the observer; one added after the owner's destruction is told of it at once.
     */
    public void addObserver(@NonNull Observer observer) {
        synchronized (this) {
            if (state != State.DESTROYED) {
                observers.add(observer);
                return;
            }
        }
        observer.onStateChanged(owner, State.DESTROYED);
    }

    public void onResume() {
        moveTo(State.RESUMED);
    }

    /**
     * The owner is gone: the observers are told and then dropped; later states are ignored.
     */
    public void onDestroy() {
        moveTo(State.DESTROYED);
        observers.clear();
    }

    private void moveTo(@NonNull State newState) {
        synchronized (this) {
            if (state == State.DESTROYED) {
                return;
            }
            state = newState;
        }
        for (Observer observer : observers) {
            observer.onStateChanged(owner, newState);
        }
    }
}
