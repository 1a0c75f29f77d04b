/*
 * Holds a List and, on accept, hands that same List reference to onSupportedFeaturesChanged of the
 * accepted object, which is cast to MraidInteractor.Listener.
 */
package com.smaato.sdk.richmedia.mraid.interactor;

import com.smaato.sdk.core.util.fi.Consumer;

import java.util.List;

final class ListConsumer implements Consumer {
    private final List value;

    private ListConsumer(List list) {
        this.value = list;
    }

    @Override
    public final void accept(Object obj) {
        ((MraidInteractor.Listener) obj).onSupportedFeaturesChanged(this.value);
    }

    public static Consumer create(List list) {
        return new ListConsumer(list);
    }
}
