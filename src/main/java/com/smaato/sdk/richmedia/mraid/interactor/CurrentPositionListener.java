package com.smaato.sdk.richmedia.mraid.interactor;

import android.graphics.Rect;

import com.smaato.sdk.core.util.notifier.ChangeNotifier;

/**
 * Forwards current-position notifier updates to the interactor's gate. A value that is not a Rect
 * fails the cast with ClassCastException.
 */
final class CurrentPositionListener implements ChangeNotifier.Listener {
    private final MraidInteractor interactor;

    private CurrentPositionListener(final MraidInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    public final void onNextValue(final Object o) {
        final Rect currentPosition = (Rect) o;
        this.interactor.notifyCurrentPositionChanged(currentPosition);
    }

    public static ChangeNotifier.Listener create(final MraidInteractor mraidInteractor) {
        return new CurrentPositionListener(mraidInteractor);
    }
}
