package com.smaato.sdk.core.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * View tree helpers.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Detaches the view from its parent, if it has one.
     */
    public static void removeFromParent(@NonNull View view) {
        final ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /**
     * The content view ({@code android.R.id.content}) of the window holding the view, or the top
     * of its view tree when there is none; null while the view has no parent.
     */
    @Nullable
    public static View getRootView(@NonNull View view) {
        final View root = view.getRootView();
        if (root == null || root == view) {
            return null;
        }
        final View content = root.findViewById(android.R.id.content);
        return content != null ? content : root;
    }
}
