/*
 * Maps the device's current screen orientation to MRAID's names, and an MRAID orientation to the
 * value an Activity can request.
 */
package com.smaato.sdk.richmedia.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.annotation.NonNull;

/**
 * Screen orientations as MRAID names them.
 */
public final class OrientationUtils {

    public enum Orientation {
        PORTRAIT,
        LANDSCAPE,
        NONE
    }

    private OrientationUtils() {
    }

    @NonNull
    public static Orientation getCurrentOrientation(@NonNull Context context) {
        // Any configuration other than landscape, an undefined one included, reads as PORTRAIT, so
        // NONE never comes from here.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
    }

    /**
     * The Activity's requested orientation for the orientation; NONE leaves it unspecified.
     */
    public static int toRequestedOrientation(@NonNull Orientation orientation) {
        switch (orientation) {
            case PORTRAIT:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            case LANDSCAPE:
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            // NONE lands here, which leaves the choice of orientation to the system.
            default:
                return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
    }
}
