/*
 * Keeps the Rect reference given to create and passes it to onCurrentPositionChanged on accept, so
 * changes made to that Rect afterwards are what the listener sees.
 */
package com.smaato.sdk.richmedia.mraid.interactor;

import android.graphics.Rect;

import com.smaato.sdk.core.util.fi.Consumer;

final class RectCurrentPositionConsumer implements Consumer {
    private final Rect value;

    private RectCurrentPositionConsumer(Rect rect) {
        this.value = rect;
    }

    @Override
    public final void accept(Object obj) {
        ((MraidInteractor.Listener) obj).onCurrentPositionChanged(this.value);
    }

    public static Consumer create(Rect rect) {
        return new RectCurrentPositionConsumer(rect);
    }
}
