/*
 * Passes each RichMediaAdView it receives to HolderCallback.hideOverlayAndDialog. It keeps no
 * state, so one shared instance from instance() serves every caller.
 */
package com.smaato.sdk.richmedia.ad;

import android.support.annotation.NonNull;

import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.richmedia.widget.RichMediaAdView;

final class WidgetSingletonConsumer implements Consumer {

    private static final Consumer INSTANCE = new WidgetSingletonConsumer();

    private WidgetSingletonConsumer() {
    }

    /**
     * Any element that is not a RichMediaAdView throws ClassCastException.
     */
    @Override
    public void accept(@NonNull Object element) {
        InterstitialAdController.PresenterHolder.HolderCallback.hideOverlayAndDialog((RichMediaAdView) element);
    }

    public static Consumer instance() {
        return INSTANCE;
    }
}
