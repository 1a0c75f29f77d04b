package com.smaato.sdk.core.util.notifier;

import androidx.annotation.NonNull;

/**
 * Holds a value and tells its listeners of each new one.
 *
 * @param <T> the value type
 */
public interface ChangeNotifier<T> {

    /**
     * Told of each new value.
     */
    @FunctionalInterface
    interface Listener<T> {
        void onNextValue(T value);
    }

    void addListener(@NonNull Listener<T> listener);

    void removeListener(@NonNull Listener<T> listener);

    /**
     * The last value given to {@link #newValue(Object)}, or the initial one.
     */
    T getValue();

    /**
     * Stores the value and passes it to every listener, on the caller's thread.
     */
    void newValue(T value);
}
