/*
 * Listens to the data provider's state notifier and hands each published placement state to the
 * interactor's listener. Values arrive from StateListener for ordinary transitions, and from
 * setResizedState or setExpandedState.
 */
package com.smaato.sdk.richmedia.mraid.interactor;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.notifier.ChangeNotifier;
import com.smaato.sdk.richmedia.mraid.dataprovider.ScreenMetrics;

final class StateChangeListener implements ChangeNotifier.Listener<ScreenMetrics.ScreenMetricsUpdate> {
    private final MraidInteractor interactor;

    private StateChangeListener(final MraidInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    public final void onNextValue(final ScreenMetrics.ScreenMetricsUpdate state) {
        // Unlike the other notifier listeners, this one is not gated by isTransitionAllowed, so
        // every published state reaches the listener if one is set.
        Objects.onNotNull(interactor.listener, PlacementStateConsumer.create(state));
    }

    public static ChangeNotifier.Listener<ScreenMetrics.ScreenMetricsUpdate> create(final MraidInteractor mraidInteractor) {
        return new StateChangeListener(mraidInteractor);
    }
}
