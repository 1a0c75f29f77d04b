/*
 * Builds the arguments for listener.onResize when StateListener sees the RESIZED state. It reads
 * the current position and max size from the data provider at delivery time, so it reports the
 * latest stored values.
 */
package com.smaato.sdk.richmedia.mraid.interactor;

import android.graphics.Rect;

import com.smaato.sdk.core.util.fi.Consumer;

final class ViewportConsumer implements Consumer<MraidInteractor.Listener> {
    private final MraidInteractor interactor;

    private ViewportConsumer(final MraidInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    public final void accept(final MraidInteractor.Listener listener) {
        Rect resizeFrame = interactor.dataProvider.getMaxSizeNotifier().getValue();
        // Only the size of the max-size rect is kept, moved to the origin. Example: a max size of
        // (0,75,1080,1920) becomes (0,0,1080,1845).
        Rect updatedResizedFrame = new Rect(0, 0, resizeFrame.width(), resizeFrame.height());
        // The current position was already shifted by toRelativeRect when it was set.
        Rect currentPosition = interactor.dataProvider.getCurrentPositionNotifier().getValue();
        listener.onResize(currentPosition, updatedResizedFrame);

    }

    public static Consumer<MraidInteractor.Listener> create(final MraidInteractor interactor) {
        return new ViewportConsumer(interactor);
    }
}
