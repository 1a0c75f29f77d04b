package com.smaato.sdk.core.util;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;

/**
 * Shows toasts. Call it on the main thread.
 */
public class Toaster {

    @NonNull
    private final Context context;

    public Toaster(@NonNull Context context) {
        this.context = Objects.requireNonNull(context);
    }

    /**
     * Shows the text for {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}.
     */
    public void showToast(@NonNull String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
