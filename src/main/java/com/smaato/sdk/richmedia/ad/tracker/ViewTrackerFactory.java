package com.smaato.sdk.richmedia.ad.tracker;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * Makes trackers that complete once a view has shown at least a share of its area for a time.
 */
public final class ViewTrackerFactory {

    private final double visibleRatio;
    private final long visibleMillis;

    /**
     * @param visibleRatio  the share of the view's area that must be on screen (0 means any of it)
     * @param visibleMillis how long it must be on screen without a break
     */
    public ViewTrackerFactory(double visibleRatio, long visibleMillis) {
        this.visibleRatio = visibleRatio;
        this.visibleMillis = visibleMillis;
    }

    @NonNull
    public ViewTracker create(@NonNull View view, @NonNull ViewTrackerListener listener) {
        return new ViewTracker(view, listener, visibleRatio, visibleMillis);
    }
}
