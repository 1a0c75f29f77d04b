/*
 * Adapts the static InterstitialAdController.handleTrackerEvent to a Consumer by binding one
 * controller at creation, so each ViewTracker passed to accept is handled for that controller.
 */
package com.smaato.sdk.richmedia.ad;

import android.support.annotation.NonNull;

import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.richmedia.ad.tracker.ViewTracker;

final class TrackerEventConsumer implements Consumer {

    @NonNull
    private final InterstitialAdController presenter;

    private TrackerEventConsumer(@NonNull InterstitialAdController presenter) {
        this.presenter = presenter;
    }

    /**
     * The element must be a ViewTracker; any other type throws ClassCastException before the
     * controller sees it.
     */
    @Override
    public void accept(@NonNull Object element) {
        InterstitialAdController.handleTrackerEvent(presenter, (ViewTracker) element);
    }

    public static Consumer create(@NonNull InterstitialAdController presenter) {
        return new TrackerEventConsumer(presenter);
    }
}
