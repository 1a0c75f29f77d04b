/*
 * Bridges the data provider's screen-size notifier to MraidInteractor. Each new Rect goes to
 * notifyScreenSizeChanged, which forwards it only while SCREEN_SIZE_CHANGE is allowed.
 */
package com.smaato.sdk.richmedia.mraid.interactor;

import android.graphics.Rect;

import com.smaato.sdk.core.util.notifier.ChangeNotifier;

final class ScreenSizeListener implements ChangeNotifier.Listener<Rect> {
    private final MraidInteractor interactor;

    private ScreenSizeListener(final MraidInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    public final void onNextValue(final Rect screenSize) {
        // The stored screen size also feeds toRelativeRect when positions are set.
        this.interactor.notifyScreenSizeChanged(screenSize);
    }

    public static ChangeNotifier.Listener<Rect> create(final MraidInteractor mraidInteractor) {
        return new ScreenSizeListener(mraidInteractor);
    }
}
