package com.smaato.sdk.core.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

/**
 * Conversions between pixels and density-independent pixels (dp), and display sizes in dp.
 */
public final class UIUtils {

    private UIUtils() {
    }

    /**
     * Width of the device display in dp.
     */
    public static int getDisplayWidthInDp() {
        final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return Math.round(metrics.widthPixels / metrics.density);
    }

    /**
     * Height of the device display in dp.
     */
    public static int getDisplayHeightInDp() {
        final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return Math.round(metrics.heightPixels / metrics.density);
    }

    /**
     * Display size of the given context in dp.
     */
    @NonNull
    public static Size getDisplaySizeInDp(@NonNull Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Size(Math.round(metrics.widthPixels / metrics.density), Math.round(metrics.heightPixels / metrics.density));
    }

    /**
     * Pixels to dp, rounded.
     */
    public static int pxToDp(@NonNull Context context, float px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /**
     * Dp to pixels, rounded.
     */
    public static int dpToPixels(@NonNull Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
