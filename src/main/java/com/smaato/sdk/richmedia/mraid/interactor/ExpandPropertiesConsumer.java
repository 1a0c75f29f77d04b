/*
 * Callback that delivers one OrientationProperties value to listener.onExpandProperties.
 * MraidInteractor.applyOrientationProperties creates it only when the state is EXPANDED or the
 * placement is interstitial.
 */
package com.smaato.sdk.richmedia.mraid.interactor;

import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.richmedia.mraid.dataprovider.OrientationProperties;

final class ExpandPropertiesConsumer implements Consumer<MraidInteractor.Listener> {
    /**
     * Captured when the consumer is created, so a later properties change does not alter a pending
     * delivery.
     */
    private final OrientationProperties value;

    private ExpandPropertiesConsumer(final OrientationProperties value) {
        this.value = value;
    }

    @Override
    public final void accept(final MraidInteractor.Listener listener) {
        listener.onExpandProperties(this.value);
    }

    public static Consumer<MraidInteractor.Listener> create(final OrientationProperties orientationProperties) {
        return new ExpandPropertiesConsumer(orientationProperties);
    }
}
