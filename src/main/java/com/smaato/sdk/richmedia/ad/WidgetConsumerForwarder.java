/*
 * Wraps a consumer so that each RichMediaAdView passed to accept is forwarded, together with that
 * consumer, to HolderCallback.forwardToWidget.
 */
package com.smaato.sdk.richmedia.ad;

import android.support.annotation.NonNull;

import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.richmedia.widget.RichMediaAdView;

final class WidgetConsumerForwarder implements Consumer {

    @NonNull
    private final Consumer consumer;

    private WidgetConsumerForwarder(@NonNull Consumer consumer) {
        this.consumer = consumer;
    }

    /**
     * The wrapped consumer is fixed at creation. An element that is not a RichMediaAdView throws
     * ClassCastException before the forward happens.
     */
    @Override
    public void accept(@NonNull Object element) {
        InterstitialAdController.PresenterHolder.HolderCallback.forwardToWidget(consumer, (RichMediaAdView) element);
    }

    public static Consumer create(@NonNull Consumer consumer) {
        return new WidgetConsumerForwarder(consumer);
    }
}
