/*
 * Keeps the Rect reference given to create and passes it to onDefaultPositionChanged on accept, so
 * later changes to that Rect reach the listener as well.
 */
package com.smaato.sdk.richmedia.mraid.interactor;

import android.graphics.Rect;

import com.smaato.sdk.core.util.fi.Consumer;

final class RectDefaultPositionConsumer implements Consumer {
    private final Rect value;

    private RectDefaultPositionConsumer(Rect rect) {
        this.value = rect;
    }

    @Override
    public final void accept(Object obj) {
        ((MraidInteractor.Listener) obj).onDefaultPositionChanged(this.value);
    }

    public static Consumer create(Rect rect) {
        return new RectDefaultPositionConsumer(rect);
    }
}
