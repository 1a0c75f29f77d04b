package com.smaato.sdk.richmedia.mraid.interactor;

import android.graphics.Rect;

import com.smaato.sdk.core.util.notifier.ChangeNotifier;

/**
 * Forwards max-size notifier updates to the interactor's gate. A value that is not a Rect fails
 * the cast.
 */
final class MaxSizeListener implements ChangeNotifier.Listener {
    private final MraidInteractor interactor;

    private MaxSizeListener(final MraidInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    public final void onNextValue(final Object o) {
        final Rect maxSize = (Rect) o;
        this.interactor.notifyMaxSizeChanged(maxSize);
    }

    public static ChangeNotifier.Listener create(final MraidInteractor mraidInteractor) {
        return new MaxSizeListener(mraidInteractor);
    }
}
