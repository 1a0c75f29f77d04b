package com.smaato.sdk.richmedia.mraid;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.smaato.sdk.core.util.Threads;

/**
 * Runs an action (the measuring of the ad) on the main thread after each layout of a view.
 */
public final class ViewTracker {

    @NonNull
    private final View view;
    @NonNull
    private final Handler handler = Threads.newUiHandler();
    @NonNull
    private final View.OnLayoutChangeListener layoutListener = (v, l, t, r, b, oldL, oldT, oldR, oldB) -> reset();
    @Nullable
    private Runnable action;

    public ViewTracker(@NonNull View view) {
        this.view = view;
    }

    /**
     * Runs the action soon and after each layout, until {@link #stopTracking()}.
     */
    public void track(@NonNull Runnable action) {
        stopTracking();
        this.action = action;
        view.addOnLayoutChangeListener(layoutListener);
        reset();
    }

    public void stopTracking() {
        view.removeOnLayoutChangeListener(layoutListener);
        if (action != null) {
            handler.removeCallbacks(action);
        }
        action = null;
    }

    /**
     * Runs the action once more soon, e.g. after the view has moved.
     */
    public void reset() {
        if (action != null) {
            handler.removeCallbacks(action);
            handler.post(action);
        }
    }
}
