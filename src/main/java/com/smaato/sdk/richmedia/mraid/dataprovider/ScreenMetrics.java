package com.smaato.sdk.richmedia.mraid.dataprovider;

import android.graphics.Rect;
import android.support.annotation.NonNull;

/**
 * The MRAID exposure of the ad view: the share of it that is on screen and its visible rect.
 * Nested are the MRAID state machine's events and states.
 */
public final class ScreenMetrics {

    public enum Event {
        LOAD_COMPLETE,
        EXPOSURE_CHANGE,
        ORIENTATION_CHANGE,
        AUDIO_VOLUME_CHANGE,
        CURRENT_POSITION_CHANGE,
        DEFAULT_POSITION_CHANGE,
        SCREEN_SIZE_CHANGE,
        MAX_SIZE_CHANGE,
        VIEWABLE_CHANGE,
        SUPPORTED_FEATURES_CHANGE,
        LOCATION_CHANGE,
        PLACEMENT_TYPE_CHANGE,
        RESIZE,
        EXPAND,
        CLOSE,
        ERROR
    }

    /**
     * The MRAID state of the ad.
     */
    public enum ScreenMetricsUpdate {
        LOADING,
        DEFAULT,
        EXPANDED,
        RESIZED,
        HIDDEN
    }

    /**
     * The exposed percentage of the view, 0 to 100.
     */
    public final float exposedPercentage;
    @NonNull
    public final Rect visibleRect;

    private ScreenMetrics(float exposedPercentage, @NonNull Rect visibleRect) {
        this.exposedPercentage = exposedPercentage;
        this.visibleRect = visibleRect;
    }

    /**
     * @param screenRect the view's whole rect, in dp
     * @param rectDp     its visible part, in dp
     */
    @NonNull
    public static ScreenMetrics create(@NonNull Rect screenRect, @NonNull Rect rectDp) {
        final float area = (float) screenRect.width() * screenRect.height();
        return new ScreenMetrics(area <= 0 ? 0 : Math.min(100, 100 * rectDp.width() * rectDp.height() / area), rectDp);
    }
}
