/*
 * Bridges the data provider's default-position notifier to MraidInteractor. Each new Rect goes to
 * notifyDefaultPositionChanged, which forwards it only while DEFAULT_POSITION_CHANGE is allowed.
 */
package com.smaato.sdk.richmedia.mraid.interactor;

import android.graphics.Rect;

import com.smaato.sdk.core.util.notifier.ChangeNotifier;

final class DefaultPositionListener implements ChangeNotifier.Listener<Rect> {
    private final MraidInteractor interactor;

    private DefaultPositionListener(final MraidInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    public final void onNextValue(final Rect defaultPosition) {
        // The Rect has already been shifted by toRelativeRect when it was set through
        // setDefaultPosition.
        this.interactor.notifyDefaultPositionChanged(defaultPosition);
    }

    public static ChangeNotifier.Listener<Rect> create(final MraidInteractor mraidInteractor) {
        return new DefaultPositionListener(mraidInteractor);
    }
}
