package com.smaato.sdk.richmedia.mraid.presenter;

import android.graphics.Rect;
import android.support.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;

public final class RectPair {
    @NonNull
    public final Rect defaultRect;
    @NonNull
    public final Rect maxRect;

    /**
     * Both Rects are required, and a null throws at construction; only this package can create
     * pairs.
     */
    RectPair(@NonNull Rect rect, @NonNull Rect rect2) {
        this.defaultRect = Objects.requireNonNull(rect);
        this.maxRect = Objects.requireNonNull(rect2);
    }
}
