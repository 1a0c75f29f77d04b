/*
 * Public entry points for converting rects between px and dp; both pass the context and rect
 * straight to RichMediaModule and return its result.
 */
package com.smaato.sdk.richmedia.ad;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;

/**
 * Converts rects between px and dp, edge by edge.
 */
public final class DimensionConverter {

    private DimensionConverter() {
    }

    @NonNull
    public static Rect pxToDp(@NonNull Context context, @NonNull Rect pxRect) {
        return RichMediaModule.pxToDp(context, pxRect);
    }

    @NonNull
    public static Rect dpToPx(@NonNull Context context, @NonNull Rect dpRect) {
        return RichMediaModule.dpToPx(context, dpRect);
    }
}
