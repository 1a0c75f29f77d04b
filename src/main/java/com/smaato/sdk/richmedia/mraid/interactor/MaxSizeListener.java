/*
 * Bridges the data provider's max-size notifier to MraidInteractor. Each new Rect goes to
 * notifyMaxSizeChanged, which forwards it only while MAX_SIZE_CHANGE is allowed.
 */
package com.smaato.sdk.richmedia.mraid.interactor;

import android.graphics.Rect;

import com.smaato.sdk.core.util.notifier.ChangeNotifier;

final class MaxSizeListener implements ChangeNotifier.Listener<Rect> {
    private final MraidInteractor interactor;

    private MaxSizeListener(final MraidInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    public final void onNextValue(final Rect maxSize) {
        // The same stored max size is also read by toRelativeRect and ViewportConsumer.
        this.interactor.notifyMaxSizeChanged(maxSize);
    }

    public static ChangeNotifier.Listener<Rect> create(final MraidInteractor mraidInteractor) {
        return new MaxSizeListener(mraidInteractor);
    }
}
