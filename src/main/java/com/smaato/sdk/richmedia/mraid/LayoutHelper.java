package com.smaato.sdk.richmedia.mraid;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.smaato.sdk.core.GeoInfo;
import com.smaato.sdk.core.util.UIUtils;

/**
 * Measures views on screen. An instance is the device location that MRAID getLocation() reports.
 */
public final class LayoutHelper {

    /**
     * A view's whole rect (dp, at the origin) and its visible part (px, relative to the view).
     */
    public static final class Bounds {
        @NonNull
        public final Rect screenRect;
        @NonNull
        public final Rect rect;

        Bounds(@NonNull Rect screenRect, @NonNull Rect rect) {
            this.screenRect = screenRect;
            this.rect = rect;
        }
    }

    /**
     * The location, or null when the app may not share it.
     */
    @Nullable
    public final GeoInfo geoInfo;

    public LayoutHelper(@Nullable GeoInfo geoInfo) {
        this.geoInfo = geoInfo;
    }

    /**
     * The view's rect on screen, in px.
     */
    @NonNull
    public static Rect getRectOnScreen(@NonNull View view) {
        final int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    @NonNull
    public static Bounds getBounds(@NonNull View view) {
        final Rect visible = new Rect();
        if (!view.isShown() || !view.getLocalVisibleRect(visible)) {
            visible.setEmpty();
        }
        return new Bounds(new Rect(0, 0, UIUtils.pxToDp(view.getContext(), view.getWidth()),
                UIUtils.pxToDp(view.getContext(), view.getHeight())), visible);
    }
}
