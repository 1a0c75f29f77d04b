/*
 * Bridges a ChangeNotifier to an MraidInteractor. Every emitted value is cast to DisplayInfo and
 * sent to MraidInteractor.handleDisplayInfoChange with the interactor captured at creation, so a
 * value of another type fails with ClassCastException first.
 */
package com.smaato.sdk.richmedia.mraid.interactor;

import com.smaato.sdk.core.util.notifier.ChangeNotifier;
import com.smaato.sdk.richmedia.mraid.dataprovider.DisplayInfo;

final class ProviderDisplayInfoListener implements ChangeNotifier.Listener {
    private final MraidInteractor mraidInteractor;

    private ProviderDisplayInfoListener(MraidInteractor mraidInteractor) {
        this.mraidInteractor = mraidInteractor;
    }

    public final void onNextValue(Object obj) {
        MraidInteractor.handleDisplayInfoChange(this.mraidInteractor, (DisplayInfo) obj);
    }

    public static ChangeNotifier.Listener create(MraidInteractor mraidInteractor) {
        return new ProviderDisplayInfoListener(mraidInteractor);
    }
}
