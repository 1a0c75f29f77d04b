/*
 * Callback that reports a placement state to listener.onStateChanged. StateChangeListener creates
 * one for every value published on the data provider's state notifier.
 */
package com.smaato.sdk.richmedia.mraid.interactor;

import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.richmedia.mraid.dataprovider.ScreenMetrics;

final class PlacementStateConsumer implements Consumer<MraidInteractor.Listener> {
    private final ScreenMetrics.ScreenMetricsUpdate state;

    private PlacementStateConsumer(final ScreenMetrics.ScreenMetricsUpdate state) {
        this.state = state;
    }

    @Override
    public final void accept(final MraidInteractor.Listener listener) {
        // The default onStateChanged in the Listener interface forwards to onMraidStateChanged, so
        // that method is what most listeners see.
        listener.onStateChanged(this.state);
    }

    public static Consumer<MraidInteractor.Listener> create(final ScreenMetrics.ScreenMetricsUpdate screenMetricsUpdate) {
        return new PlacementStateConsumer(screenMetricsUpdate);
    }
}
