package com.smaato.sdk.richmedia.mraid.dataprovider;

import android.graphics.Rect;
import android.support.annotation.NonNull;

/**
 * The MRAID resize properties that the creative set: the new size and the offset from the current
 * position, in dp.
 */
public final class ViewportCalculator {

    private final int width;
    private final int height;
    private final int offsetX;
    private final int offsetY;
    private final boolean allowOffscreen;

    public ViewportCalculator(int width, int height, int offsetX, int offsetY, boolean allowOffscreen) {
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.allowOffscreen = allowOffscreen;
    }

    /**
     * The resized rect, moved by the offset from the current position; unless it may be off screen,
     * it is shifted (and cut) to lie within the max size.
     */
    @NonNull
    public Rect calculate(@NonNull Rect currentPosition, @NonNull Rect maxSize) {
        final Rect rect = new Rect(0, 0, width, height);
        rect.offsetTo(currentPosition.left + offsetX, currentPosition.top + offsetY);
        if (!allowOffscreen) {
            rect.offset(Math.max(0, maxSize.left - rect.left) - Math.max(0, rect.right - maxSize.right),
                    Math.max(0, maxSize.top - rect.top) - Math.max(0, rect.bottom - maxSize.bottom));
            rect.intersect(maxSize);
        }
        return rect;
    }
}
