/*
 * Reads the running Activity's manifest entry through the package manager to tell whether its
 * screen orientation is fixed and whether rotation would recreate it. Both checks share getInfo,
 * whose null result when the component is not found makes the first answer false and the second
 * true.
 */
package com.smaato.sdk.richmedia.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * What an Activity's manifest entry says about its orientation.
 */
public class ActivityUtils {

    /**
     * True when the manifest fixes the Activity's orientation.
     */
    public static boolean isActivityLocked(@NonNull Activity activity) {
        final ActivityInfo info = getInfo(activity);
        // Orientations driven by the sensor or the user count as free; any other value, such as
        // portrait, counts as locked.
        return info != null && info.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                && info.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_USER
                && info.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR
                && info.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
    }

    /**
     * True unless the Activity handles orientation and screen size changes itself.
     */
    public static boolean mayBeDestroyedOnOrientationChange(@NonNull Activity activity) {
        final ActivityInfo info = getInfo(activity);
        final int handled = ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE;
        // Both flags are needed: declaring only orientation changes still returns true.
        return info == null || (info.configChanges & handled) != handled;
    }

    @Nullable
    private static ActivityInfo getInfo(@NonNull Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
