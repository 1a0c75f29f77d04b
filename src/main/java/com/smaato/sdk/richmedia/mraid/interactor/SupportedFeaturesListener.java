package com.smaato.sdk.richmedia.mraid.interactor;

import com.smaato.sdk.core.util.notifier.ChangeNotifier;

import java.util.List;

/**
 * Forwards supported-feature lists to the interactor's gate. The cast is unchecked, so a wrong
 * element type fails only when the element is read.
 */
final class SupportedFeaturesListener implements ChangeNotifier.Listener {
    private final MraidInteractor interactor;

    private SupportedFeaturesListener(final MraidInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    public final void onNextValue(final Object o) {
        final List<String> supportedFeatures = (List<String>) o;
        this.interactor.notifySupportedFeaturesChanged(supportedFeatures);
    }

    public static ChangeNotifier.Listener create(final MraidInteractor mraidInteractor) {
        return new SupportedFeaturesListener(mraidInteractor);
    }
}
