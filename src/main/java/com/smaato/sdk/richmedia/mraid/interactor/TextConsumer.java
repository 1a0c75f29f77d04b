package com.smaato.sdk.richmedia.mraid.interactor;

import com.smaato.sdk.core.util.fi.Consumer;

/**
 * Same behaviour as StringConsumer: the String given to create goes to onOpenUrl unaltered.
 */
final class TextConsumer implements Consumer {
    private final String value;

    private TextConsumer(String str) {
        this.value = str;
    }

    @Override
    public final void accept(Object obj) {
        ((MraidInteractor.Listener) obj).onOpenUrl(this.value);
    }

    public static Consumer create(String str) {
        return new TextConsumer(str);
    }
}
