package com.smaato.sdk.richmedia.mraid.interactor;

import com.smaato.sdk.core.util.fi.Consumer;

/**
 * Forwards the captured String to onOpenUrl; a null String is passed through unchanged.
 */
final class StringConsumer implements Consumer {
    private final String value;

    private StringConsumer(String str) {
        this.value = str;
    }

    @Override
    public final void accept(Object obj) {
        ((MraidInteractor.Listener) obj).onOpenUrl(this.value);
    }

    public static Consumer create(String str) {
        return new StringConsumer(str);
    }
}
