/*
 * Callback that calls listener.onExpand with the URL that MraidInteractor.expand stored.
 * StateListener runs it on entering EXPANDED.
 */
package com.smaato.sdk.richmedia.mraid.interactor;

import com.smaato.sdk.core.util.fi.Consumer;

final class ExpandUrlConsumer implements Consumer<MraidInteractor.Listener> {
    private final MraidInteractor interactor;

    private ExpandUrlConsumer(final MraidInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    public final void accept(final MraidInteractor.Listener listener) {
        // The URL is read from the interactor when accept runs, not when the consumer is created,
        // and it may be null.
        listener.onExpand(interactor.expandUrl);
    }

    public static Consumer<MraidInteractor.Listener> create(final MraidInteractor interactor) {
        return new ExpandUrlConsumer(interactor);
    }
}
