/*
 * Pairs a maximum-size Rect with a resized Rect in final fields. The package-private constructor
 * passes both to Objects.requireNonNull before storing them.
 */
package com.smaato.sdk.richmedia.mraid.presenter;

import android.graphics.Rect;
import android.support.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;

public final class RectPair {
    @NonNull
    public final Rect maxSizeRect;
    @NonNull
    public final Rect resizedRect;

    RectPair(@NonNull Rect maxSizeRect, @NonNull Rect resizedRect) {
        this.maxSizeRect = Objects.requireNonNull(maxSizeRect);
        this.resizedRect = Objects.requireNonNull(resizedRect);
    }
}
