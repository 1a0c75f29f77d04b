package com.smaato.sdk.richmedia.mraid.interactor;

import com.smaato.sdk.core.util.fi.Consumer;

/**
 * Stateless, so one shared instance is returned; reports the fixed "open" empty-URL error.
 */
final class OpenEmptyUrlConsumer implements Consumer {
    private static final OpenEmptyUrlConsumer INSTANCE = new OpenEmptyUrlConsumer();

    private OpenEmptyUrlConsumer() {
    }

    @Override
    public final void accept(Object obj) {
        ((MraidInteractor.Listener) obj).onMraidError("open", "An empty URL received");
    }

    public static Consumer create() {
        return INSTANCE;
    }
}
