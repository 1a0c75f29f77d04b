/*
 * Bridges the data provider's viewable notifier to MraidInteractor. Each new Boolean goes to
 * notifyViewableChanged, which drops nulls and forwards only while VIEWABLE_CHANGE is allowed.
 */
package com.smaato.sdk.richmedia.mraid.interactor;

import com.smaato.sdk.core.util.notifier.ChangeNotifier;

final class ViewableListener implements ChangeNotifier.Listener<Boolean> {
    private final MraidInteractor interactor;

    private ViewableListener(final MraidInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    public final void onNextValue(final Boolean isViewable) {
        this.interactor.notifyViewableChanged(isViewable);
    }

    public static ChangeNotifier.Listener<Boolean> create(final MraidInteractor mraidInteractor) {
        return new ViewableListener(mraidInteractor);
    }
}
