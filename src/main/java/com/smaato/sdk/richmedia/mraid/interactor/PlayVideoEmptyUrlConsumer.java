package com.smaato.sdk.richmedia.mraid.interactor;

import com.smaato.sdk.core.util.fi.Consumer;

/**
 * Stateless, so one shared instance is returned; reports the fixed "playVideo" empty-URL error.
 */
final class PlayVideoEmptyUrlConsumer implements Consumer {
    private static final PlayVideoEmptyUrlConsumer INSTANCE = new PlayVideoEmptyUrlConsumer();

    private PlayVideoEmptyUrlConsumer() {
    }

    @Override
    public final void accept(Object obj) {
        ((MraidInteractor.Listener) obj).onMraidError("playVideo", "An empty URL received");
    }

    public static Consumer create() {
        return INSTANCE;
    }
}
