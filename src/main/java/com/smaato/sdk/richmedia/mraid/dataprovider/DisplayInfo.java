/*
 * A snapshot of the app's orientation and lock state, taken once by create and immutable
 * afterwards.
 */
package com.smaato.sdk.richmedia.mraid.dataprovider;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.smaato.sdk.richmedia.util.ActivityUtils;
import com.smaato.sdk.richmedia.util.OrientationUtils;

/**
 * The app's current orientation and whether it is locked (MRAID currentAppOrientation).
 */
public final class DisplayInfo {

    @NonNull
    public final OrientationUtils.Orientation orientation;
    public final boolean locked;

    private DisplayInfo(@NonNull OrientationUtils.Orientation orientation, boolean locked) {
        this.orientation = orientation;
        this.locked = locked;
    }

    @NonNull
    public static DisplayInfo create(@NonNull Context context) {
        // Only an Activity context can report locked. Any other context, such as the application
        // context, always gives false.
        return new DisplayInfo(OrientationUtils.getCurrentOrientation(context),
                context instanceof Activity && ActivityUtils.isActivityLocked((Activity) context));
    }
}
