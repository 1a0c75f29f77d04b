/*
 * Applies MRAID orientation properties to the hosting Activity and later undoes them.
 * applyOrientation acts only when the context is an Activity that is neither locked nor liable to
 * be destroyed on orientation change; it then locks to a forced portrait or landscape, unlocks
 * with SCREEN_ORIENTATION_UNSPECIFIED, or pins the current orientation. lockOrientation records
 * the requested orientation in place before its first change, and restoreOrientation puts that
 * value back and clears it. The unlock branch records nothing, so restore only undoes changes made
 * through lockOrientation.
 */
package com.smaato.sdk.richmedia.mraid.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.util.Threads;
import com.smaato.sdk.richmedia.mraid.dataprovider.OrientationProperties;
import com.smaato.sdk.richmedia.util.ActivityUtils;
import com.smaato.sdk.richmedia.util.OrientationUtils;

public final class OrientationController {
    @NonNull
    private final Logger logger;
    @NonNull
    private final ActivityUtils orientationHelper;
    /**
     * Requested orientation captured before the first lock; null means there is nothing to
     * restore. It is kept across repeated locks, so restore returns to the state before locking
     * rather than to an intermediate one.
     */
    @Nullable
    private Integer savedOrientation;

    public OrientationController(@NonNull Logger logger, @NonNull ActivityUtils activityUtils) {
        this.logger = logger;
        this.orientationHelper = activityUtils;
    }

    @MainThread
    final void applyOrientation(@NonNull Context context, @NonNull OrientationProperties orientationProperties) {
        Threads.ensureMainThread();
        // Non-Activity contexts are ignored silently: nothing is logged and nothing changes.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (ActivityUtils.isActivityLocked(activity)) {
                this.logger.error(LogDomain.MRAID, "Won't apply orientation properties. Reason: Activity is locked", new Object[0]);
            } else if (ActivityUtils.mayBeDestroyedOnOrientationChange(activity)) {
                this.logger.error(LogDomain.MRAID, "Won't apply orientation properties. Reason: Activity might be destroyed on orientation change", new Object[0]);
            } else {
                OrientationUtils.Orientation orientation = orientationProperties.forceOrientation;
                // Only PORTRAIT and LANDSCAPE force a lock; any other value, including null, falls
                // through to the allowOrientationChange check.
                boolean containsOrientation = orientation == OrientationUtils.Orientation.PORTRAIT
                        || orientation == OrientationUtils.Orientation.LANDSCAPE;
                if (containsOrientation) {
                    lockOrientation(activity, orientation);
                    // A forced orientation takes precedence, so allowOrientationChange is not
                    // consulted in that case.
                    return;
                }
                if (orientationProperties.allowOrientationChange) {
                    // Lets the system choose the orientation; savedOrientation is left untouched,
                    // so a later restore still returns to whatever an earlier lock saved.
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                } else {
                    // Pins the orientation the context reports now; for example, a device held in
                    // landscape stays locked to landscape when rotated.
                    orientation = OrientationUtils.getCurrentOrientation(context);
                    lockOrientation(activity, orientation);
                }
            }
        }
    }

    @MainThread
    final void restoreOrientation(@NonNull Context context) {
        Threads.ensureMainThread();
        // With no saved value, or with a context that is not an Activity, restore does nothing and
        // savedOrientation is kept.
        if (this.savedOrientation != null && (context instanceof Activity)) {
            ((Activity) context).setRequestedOrientation(this.savedOrientation.intValue());
            // Clearing the saved value lets the next lockOrientation capture a fresh baseline.
            this.savedOrientation = null;
        }
    }

    /**
     * Saves the requested orientation before the first overwrite since the last restore, so
     * restoreOrientation returns to that value.
     */
    private void lockOrientation(@NonNull Activity activity, @NonNull OrientationUtils.Orientation orientation) {
        // Example: the activity requested UNSPECIFIED, and a lock to PORTRAIT saves UNSPECIFIED. A
        // second lock to LANDSCAPE keeps that saved value, so restore returns to UNSPECIFIED, not
        // PORTRAIT.
        if (this.savedOrientation == null) {
            this.savedOrientation = Integer.valueOf(activity.getRequestedOrientation());
        }
        activity.setRequestedOrientation(OrientationUtils.toRequestedOrientation(orientation));
    }
}
