/*
 * Captures an MraidEnvironment and passes it unchanged to onAudioVolumeChanged of the
 * MraidInteractor.Listener given to accept, so every accept call reports the same captured
 * environment object.
 */
package com.smaato.sdk.richmedia.mraid.interactor;

import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.richmedia.mraid.MraidEnvironment;

final class MraidEnvironmentConsumer implements Consumer {
    private final MraidEnvironment value;

    private MraidEnvironmentConsumer(MraidEnvironment mraidEnvironment) {
        this.value = mraidEnvironment;
    }

    @Override
    public final void accept(Object obj) {
        ((MraidInteractor.Listener) obj).onAudioVolumeChanged(this.value);
    }

    public static Consumer create(MraidEnvironment mraidEnvironment) {
        return new MraidEnvironmentConsumer(mraidEnvironment);
    }
}
