package com.smaato.sdk.richmedia.mraid.interactor;

import com.smaato.sdk.core.util.fi.Consumer;

/**
 * Stateless, so one shared instance is returned; reports the fixed "playVideo" empty-URL message
 * pair.
 */
final class PlayVideoEmptyUrlConsumer implements Consumer {
    private static final PlayVideoEmptyUrlConsumer INSTANCE = new PlayVideoEmptyUrlConsumer();

    private PlayVideoEmptyUrlConsumer() {
    }

    @Override
    public final void accept(Object obj) {
        ((MraidInteractor.Listener) obj).onMessagePair("playVideo", "An empty URL received");
    }

    public static Consumer create() {
        return INSTANCE;
    }
}
