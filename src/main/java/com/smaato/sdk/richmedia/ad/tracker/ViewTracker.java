/*
 * Starting from startTracking, polls the view every 200 ms on the main thread and keeps the uptime
 * at which the current unbroken run of enough visibility began. One failed check resets the run.
 * Once the run lasts visibleMillis, the listener is called and no further check is posted.
 * stopTracking cancels the pending check and forgets the run.
 */
package com.smaato.sdk.richmedia.ad.tracker;

import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.View;

import com.smaato.sdk.core.util.Threads;

/**
 * Checks on the main thread, while tracking, whether a view shows enough of itself on screen, and
 * tells the listener once it has done so for long enough; then it stops.
 */
public final class ViewTracker {

    private static final long CHECK_INTERVAL_MILLIS = 200;

    @NonNull
    private final View view;
    @NonNull
    private final ViewTrackerListener listener;
    private final double visibleRatio;
    private final long visibleMillis;
    @NonNull
    private final Handler handler = Threads.newUiHandler();
    @NonNull
    private final Rect visibleRect = new Rect();
    /**
     * -1 means no run is under way; otherwise this is the uptime of the first check of the current
     * run.
     */
    private long visibleSince = -1;
    @NonNull
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            if (!isVisibleEnough()) {
                visibleSince = -1;
            } else if (visibleSince < 0) {
                visibleSince = SystemClock.uptimeMillis();
            }
            // Example: with visibleMillis 1000 and the view first visible at the check at uptime
            // 5000, checks follow at 5200, 5400 and so on, and the sixth, at 6000, completes. With
            // visibleMillis 0, the first visible check completes at once.
            if (visibleSince >= 0 && SystemClock.uptimeMillis() - visibleSince >= visibleMillis) {
                listener.onTrackingCompleted();
            } else {
                handler.postDelayed(this, CHECK_INTERVAL_MILLIS);
            }
        }
    };

    ViewTracker(@NonNull View view, @NonNull ViewTrackerListener listener, double visibleRatio, long visibleMillis) {
        this.view = view;
        this.listener = listener;
        this.visibleRatio = visibleRatio;
        this.visibleMillis = visibleMillis;
    }

    public void startTracking() {
        // Removing first keeps a repeated start from running two chains of checks at once.
        handler.removeCallbacks(check);
        handler.post(check);
    }

    public void stopTracking() {
        handler.removeCallbacks(check);
        visibleSince = -1;
    }

    private boolean isVisibleEnough() {
        final double area = (double) view.getWidth() * view.getHeight();
        // A zero-size view, a view not shown, or a view wholly off screen never counts as visible.
        if (area <= 0 || !view.isShown() || !view.getGlobalVisibleRect(visibleRect)) {
            return false;
        }
        final double visibleArea = (double) visibleRect.width() * visibleRect.height();
        // Example: a 100x200 px view with ratio 0.5 needs at least 10000 px² of it on screen. The
        // visibleArea > 0 test keeps ratio 0 from passing when nothing shows.
        return visibleArea > 0 && visibleArea >= visibleRatio * area;
    }
}
