/*
 * Bridges the data provider's exposure notifier to MraidInteractor. Each new ScreenMetrics value
 * goes to notifyExposureChanged, which forwards it to the listener only while the state machine
 * allows EXPOSURE_CHANGE.
 */
package com.smaato.sdk.richmedia.mraid.interactor;

import com.smaato.sdk.core.util.notifier.ChangeNotifier;
import com.smaato.sdk.richmedia.mraid.dataprovider.ScreenMetrics;

final class ExposureListener implements ChangeNotifier.Listener<ScreenMetrics> {
    private final MraidInteractor interactor;

    private ExposureListener(final MraidInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    public final void onNextValue(final ScreenMetrics screenMetrics) {
        // Values pushed by MraidInteractor.setExposure or setScreenMetrics come back into the
        // interactor through this call.
        this.interactor.notifyExposureChanged(screenMetrics);
    }

    public static ChangeNotifier.Listener<ScreenMetrics> create(final MraidInteractor mraidInteractor) {
        return new ExposureListener(mraidInteractor);
    }
}
