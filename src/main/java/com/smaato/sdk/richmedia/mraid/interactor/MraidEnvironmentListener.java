/*
 * Adapts an MraidInteractor to a ChangeNotifier listener. Each value the notifier emits is cast to
 * MraidEnvironment and routed to MraidInteractor.handleEnvironmentChange along with the interactor
 * captured at creation, so a value of any other type fails before the interactor is reached.
 */
package com.smaato.sdk.richmedia.mraid.interactor;

import com.smaato.sdk.core.util.notifier.ChangeNotifier;
import com.smaato.sdk.richmedia.mraid.MraidEnvironment;

final class MraidEnvironmentListener implements ChangeNotifier.Listener {
    private final MraidInteractor mraidInteractor;

    private MraidEnvironmentListener(MraidInteractor mraidInteractor) {
        this.mraidInteractor = mraidInteractor;
    }

    public final void onNextValue(Object obj) {
        MraidInteractor.handleEnvironmentChange(this.mraidInteractor, (MraidEnvironment) obj);
    }

    public static ChangeNotifier.Listener create(MraidInteractor mraidInteractor) {
        return new MraidEnvironmentListener(mraidInteractor);
    }
}
