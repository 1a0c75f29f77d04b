package com.smaato.soma.sdk.video.util;

import android.support.annotation.NonNull;
import android.util.Pair;

import com.smaato.soma.sdk.core.util.Objects;

/**
 * Simple wrapper around {@link Pair} class considering all pair elements to be not-null
 * @param <T1> type of the first element
 * @param <T2> type of the second element
 */
public class NonNullPair<T1, T2> extends Pair<T1, T2> {
    /**
     * Both elements pass through requireNonNull before Pair stores them, matching the non-null
     * contract.
     */
    public NonNullPair(@NonNull T1 f, @NonNull T2 s) {
        super(Objects.requireNonNull(f), Objects.requireNonNull(s));
    }
}
