package com.smaato.sdk.core.util;

import androidx.annotation.Nullable;

/**
 * Text helpers.
 */
public final class TextUtils {

    private TextUtils() {
    }

    /**
     * True for null and for text of length 0.
     */
    public static boolean isEmpty(@Nullable CharSequence text) {
        return text == null || text.length() == 0;
    }
}
