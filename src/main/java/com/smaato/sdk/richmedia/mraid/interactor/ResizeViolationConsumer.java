/*
 * Reports a fixed "resize" error for the expanded-to-resized state transition; having no state,
 * create returns the one shared INSTANCE on every call.
 */
package com.smaato.sdk.richmedia.mraid.interactor;

import com.smaato.sdk.core.util.fi.Consumer;

final class ResizeViolationConsumer implements Consumer {
    private static final ResizeViolationConsumer INSTANCE = new ResizeViolationConsumer();

    private ResizeViolationConsumer() {
    }

    @Override
    public final void accept(Object obj) {
        ((MraidInteractor.Listener) obj).onMraidError("resize", "MRAID 3.0 specs violation (4.2.1 Ad States transition: expanded -> resized)");
    }

    public static Consumer create() {
        return INSTANCE;
    }
}
