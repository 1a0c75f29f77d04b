/*
 * Calls a single action for each element of a collection, routing every element through
 * Objects.onNotNull together with the action.
 */
package com.smaato.soma.sdk.core.utils.collections;

import android.support.annotation.NonNull;

import com.smaato.soma.sdk.core.util.Objects;
import com.smaato.soma.sdk.core.util.fi.Consumer;

import java.util.Collection;

public final class Collections {

    private Collections() {
    }

    public static <T> void onNotNulls(@NonNull Collection<T> collection, @NonNull Consumer<T> action) {
        for (T value : collection) {
            Objects.onNotNull(value, action);
        }
    }
}
