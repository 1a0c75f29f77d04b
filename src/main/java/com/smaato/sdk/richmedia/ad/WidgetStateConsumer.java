/*
 * Adapts the static InterstitialAdController.handleWidgetState to a Consumer by binding one
 * controller at creation, so each RichMediaAdView passed to accept is handled for it.
 */
package com.smaato.sdk.richmedia.ad;

import android.support.annotation.NonNull;

import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.richmedia.widget.RichMediaAdView;

final class WidgetStateConsumer implements Consumer {

    @NonNull
    private final InterstitialAdController presenter;

    private WidgetStateConsumer(@NonNull InterstitialAdController presenter) {
        this.presenter = presenter;
    }

    /**
     * The element must be a RichMediaAdView; the cast throws ClassCastException otherwise, and the
     * controller is not reached.
     */
    @Override
    public void accept(@NonNull Object element) {
        InterstitialAdController.handleWidgetState(presenter, (RichMediaAdView) element);
    }

    public static Consumer create(@NonNull InterstitialAdController presenter) {
        return new WidgetStateConsumer(presenter);
    }
}
