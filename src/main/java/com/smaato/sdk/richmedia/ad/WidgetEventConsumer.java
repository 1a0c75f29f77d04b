/*
 * Adapts the static InterstitialAdController.handleWidgetEvent to a Consumer by binding one
 * controller at creation, so each RichMediaAdView given to accept is handled for it.
 */
package com.smaato.sdk.richmedia.ad;

import android.support.annotation.NonNull;

import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.richmedia.widget.RichMediaAdView;

final class WidgetEventConsumer implements Consumer {

    @NonNull
    private final InterstitialAdController presenter;

    private WidgetEventConsumer(@NonNull InterstitialAdController presenter) {
        this.presenter = presenter;
    }

    /**
     * The cast runs first, so an element that is not a RichMediaAdView fails with
     * ClassCastException and the controller is never called.
     */
    @Override
    public void accept(@NonNull Object element) {
        InterstitialAdController.handleWidgetEvent(presenter, (RichMediaAdView) element);
    }

    public static Consumer create(@NonNull InterstitialAdController presenter) {
        return new WidgetEventConsumer(presenter);
    }
}
