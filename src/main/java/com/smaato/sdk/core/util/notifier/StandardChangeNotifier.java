package com.smaato.sdk.core.util.notifier;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A {@link ChangeNotifier} that tells every listener of each value given to {@link #newValue},
 * also when it equals the previous one, on the caller's thread and in the order the listeners
 * were added.
 */
public final class StandardChangeNotifier<T> implements ChangeNotifier<T> {

    @NonNull
    private final List<Listener<T>> listeners = new CopyOnWriteArrayList<>();
    private volatile T value;

    public StandardChangeNotifier(T initialValue) {
        this.value = initialValue;
    }

    @Override
    public void addListener(@NonNull Listener<T> listener) {
        listeners.add(Objects.requireNonNull(listener));
    }

    @Override
    public void removeListener(@NonNull Listener<T> listener) {
        listeners.remove(listener);
    }

    @Override
    public T getValue() {
        return value;
    }

    @Override
    public void newValue(T value) {
        this.value = value;
        for (Listener<T> listener : listeners) {
            listener.onNextValue(value);
        }
    }
}
