/*
 * Reacts to state-machine transitions for MraidInteractor. Entering EXPANDED delivers the stored
 * expand URL, entering RESIZED delivers the resize geometry, and any other new state is published
 * on the data provider's state notifier, which StateChangeListener forwards.
 */
package com.smaato.sdk.richmedia.mraid.interactor;

import com.smaato.sdk.core.util.Metadata;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.StateMachine;
import com.smaato.sdk.richmedia.mraid.dataprovider.ScreenMetrics;

final class StateListener implements StateMachine.Listener<ScreenMetrics.ScreenMetricsUpdate> {
    private final MraidInteractor interactor;

    private StateListener(final MraidInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    public final void onStateChanged(final ScreenMetrics.ScreenMetricsUpdate oldState, final ScreenMetrics.ScreenMetricsUpdate newState,
                                     final Metadata metadata) {
        // Only newState is used; the old state and metadata do not affect the outcome.
        switch (newState) {
            case EXPANDED:
                // The URL is delivered before it is cleared, so each expand URL is handed to
                // onExpand at most once.
                Objects.onNotNull(interactor.listener, ExpandUrlConsumer.create(interactor));
                this.interactor.expandUrl = null;
                break;
            case RESIZED:
                // RESIZED and EXPANDED are not published here; setResizedState and
                // setExpandedState publish them on request.
                Objects.onNotNull(interactor.listener, ViewportConsumer.create(interactor));
                break;
            default:
                // Every state other than EXPANDED and RESIZED is published on the state notifier,
                // which StateChangeListener passes on to the listener.
                interactor.dataProvider.getStateNotifier().newValue(newState);
                break;
        }
    }

    public static StateMachine.Listener<ScreenMetrics.ScreenMetricsUpdate> create(final MraidInteractor mraidInteractor) {
        return new StateListener(mraidInteractor);
    }
}
