/*
 * Bridges the data provider's supported-features notifier to MraidInteractor. Each new list goes
 * to notifySupportedFeaturesChanged, which forwards it only while SUPPORTED_FEATURES_CHANGE is
 * allowed.
 */
package com.smaato.sdk.richmedia.mraid.interactor;

import com.smaato.sdk.core.util.notifier.ChangeNotifier;

import java.util.List;

final class SupportedFeaturesListener implements ChangeNotifier.Listener<List<String>> {
    private final MraidInteractor interactor;

    private SupportedFeaturesListener(final MraidInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    public final void onNextValue(final List<String> supportedFeatures) {
        // The list is passed on as received, with no copying or filtering here.
        this.interactor.notifySupportedFeaturesChanged(supportedFeatures);
    }

    public static ChangeNotifier.Listener<List<String>> create(final MraidInteractor mraidInteractor) {
        return new SupportedFeaturesListener(mraidInteractor);
    }
}
