/*
 * Captures a ScreenMetrics value and, on accept, passes that same instance to
 * onScreenMetricsChanged of the accepted object, which is cast to MraidInteractor.Listener, so
 * repeated calls report identical metrics.
 */
package com.smaato.sdk.richmedia.mraid.interactor;

import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.richmedia.mraid.dataprovider.ScreenMetrics;

final class ProviderScreenMetricsConsumer implements Consumer {
    private final ScreenMetrics value;

    private ProviderScreenMetricsConsumer(ScreenMetrics screenMetrics) {
        this.value = screenMetrics;
    }

    @Override
    public final void accept(Object obj) {
        ((MraidInteractor.Listener) obj).onScreenMetricsChanged(this.value);
    }

    public static Consumer create(ScreenMetrics screenMetrics) {
        return new ProviderScreenMetricsConsumer(screenMetrics);
    }
}
