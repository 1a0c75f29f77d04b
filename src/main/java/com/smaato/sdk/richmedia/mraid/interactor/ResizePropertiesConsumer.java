/*
 * Reports a fixed "resize" error stating that resize properties must be set before resize; having
 * no state, create returns the one shared INSTANCE.
 */
package com.smaato.sdk.richmedia.mraid.interactor;

import com.smaato.sdk.core.util.fi.Consumer;

final class ResizePropertiesConsumer implements Consumer {
    private static final ResizePropertiesConsumer INSTANCE = new ResizePropertiesConsumer();

    private ResizePropertiesConsumer() {
    }

    @Override
    public final void accept(Object obj) {
        ((MraidInteractor.Listener) obj).onMraidError("resize", "Resize properties should be set before resize");
    }

    public static Consumer create() {
        return INSTANCE;
    }
}
