/*
 * Keeps the Rect reference given to create and, on accept, passes it to onScreenSizeChanged of the
 * object cast to MraidInteractor.Listener.
 */
package com.smaato.sdk.richmedia.mraid.interactor;

import android.graphics.Rect;

import com.smaato.sdk.core.util.fi.Consumer;

final class RectShowConsumer implements Consumer {
    private final Rect value;

    private RectShowConsumer(Rect rect) {
        this.value = rect;
    }

    @Override
    public final void accept(Object obj) {
        ((MraidInteractor.Listener) obj).onScreenSizeChanged(this.value);
    }

    public static Consumer create(Rect rect) {
        return new RectShowConsumer(rect);
    }
}
