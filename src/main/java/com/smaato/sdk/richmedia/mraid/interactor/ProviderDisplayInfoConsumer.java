/*
 * Captures a DisplayInfo and, on accept, passes that same instance to onOrientationChanged of the
 * accepted object, which is cast to MraidInteractor.Listener, so every call reports the captured
 * value.
 */
package com.smaato.sdk.richmedia.mraid.interactor;

import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.richmedia.mraid.dataprovider.DisplayInfo;

final class ProviderDisplayInfoConsumer implements Consumer {
    private final DisplayInfo value;

    private ProviderDisplayInfoConsumer(DisplayInfo displayInfo) {
        this.value = displayInfo;
    }

    @Override
    public final void accept(Object obj) {
        ((MraidInteractor.Listener) obj).onOrientationChanged(this.value);
    }

    public static Consumer create(DisplayInfo displayInfo) {
        return new ProviderDisplayInfoConsumer(displayInfo);
    }
}
