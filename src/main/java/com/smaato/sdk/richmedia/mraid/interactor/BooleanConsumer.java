/*
 * Captures a Boolean and, on accept, unboxes it and reports it to onViewableChanged of the object,
 * which must be a MraidInteractor.Listener.
 */
package com.smaato.sdk.richmedia.mraid.interactor;

import com.smaato.sdk.core.util.fi.Consumer;

final class BooleanConsumer implements Consumer {
    private final Boolean value;

    private BooleanConsumer(Boolean bool) {
        this.value = bool;
    }

    /**
     * Unboxing happens here, so a null Boolean given to create only fails once accept runs.
     */
    @Override
    public final void accept(Object obj) {
        ((MraidInteractor.Listener) obj).onViewableChanged(this.value.booleanValue());
    }

    public static Consumer create(Boolean bool) {
        return new BooleanConsumer(bool);
    }
}
