/*
 * Captures a ViewabilityInfo and, on accept, hands it to onPlacementTypeChanged of the accepted
 * object after casting that object to MraidInteractor.Listener; every call delivers the same
 * captured instance.
 */
package com.smaato.sdk.richmedia.mraid.interactor;

import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.richmedia.mraid.dataprovider.ViewabilityInfo;

final class ProviderViewabilityConsumer implements Consumer {
    private final ViewabilityInfo value;

    private ProviderViewabilityConsumer(ViewabilityInfo viewabilityInfo) {
        this.value = viewabilityInfo;
    }

    @Override
    public final void accept(Object obj) {
        ((MraidInteractor.Listener) obj).onPlacementTypeChanged(this.value);
    }

    public static Consumer create(ViewabilityInfo viewabilityInfo) {
        return new ProviderViewabilityConsumer(viewabilityInfo);
    }
}
