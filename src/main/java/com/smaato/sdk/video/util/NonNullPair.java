/*
 * Passes each element through Objects.requireNonNull before handing both to the android.util.Pair
 * constructor.
 */
package com.smaato.sdk.video.util;

import android.support.annotation.NonNull;
import android.util.Pair;

import com.smaato.sdk.core.util.Objects;

public class NonNullPair<T1, T2> extends Pair<T1, T2> {
    public NonNullPair(@NonNull T1 first, @NonNull T2 second) {
        super(Objects.requireNonNull(first), Objects.requireNonNull(second));
    }
}
