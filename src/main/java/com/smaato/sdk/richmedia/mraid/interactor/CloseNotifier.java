/*
 * Stateless callback that tells an interactor listener the ad closed. MraidInteractor.close hands
 * it to the listener when the state is EXPANDED or the placement is interstitial.
 */
package com.smaato.sdk.richmedia.mraid.interactor;

import com.smaato.sdk.core.util.fi.Consumer;

final class CloseNotifier implements Consumer<MraidInteractor.Listener> {

    /**
     * One shared instance is enough because accept reads no fields.
     */
    private static final CloseNotifier INSTANCE = new CloseNotifier();

    private CloseNotifier() {
    }

    @Override
    public final void accept(MraidInteractor.Listener listener) {
        listener.onClose();
    }

    public static Consumer<MraidInteractor.Listener> getInstance() {
        return INSTANCE;
    }
}
