package com.smaato.sdk.richmedia.mraid.interactor;

import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.richmedia.mraid.LayoutHelper;

/**
 * Delivers the LayoutHelper captured at creation to onLocationChanged; every accept call passes
 * the same instance.
 */
final class MraidLayoutConsumer implements Consumer {
    private final LayoutHelper value;

    private MraidLayoutConsumer(LayoutHelper layoutHelper) {
        this.value = layoutHelper;
    }

    @Override
    public final void accept(Object obj) {
        ((MraidInteractor.Listener) obj).onLocationChanged(this.value);
    }

    public static Consumer create(LayoutHelper layoutHelper) {
        return new MraidLayoutConsumer(layoutHelper);
    }
}
