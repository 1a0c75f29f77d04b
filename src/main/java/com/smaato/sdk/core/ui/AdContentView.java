/*
 * Base FrameLayout for ad views, giving subclasses a helper that builds FrameLayout layout
 * parameters of a given width and height.
 */
package com.smaato.sdk.core.ui;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * The view in which a presenter shows its ad.
 */
public abstract class AdContentView extends FrameLayout {

    protected AdContentView(@NonNull Context context) {
        super(context);
    }

    @NonNull
    protected FrameLayout.LayoutParams generateDefaultLayoutParams(int width, int height) {
        return new FrameLayout.LayoutParams(width, height);
    }
}
