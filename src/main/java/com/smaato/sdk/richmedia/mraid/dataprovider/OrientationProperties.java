package com.smaato.sdk.richmedia.mraid.dataprovider;

import android.support.annotation.NonNull;

import com.smaato.sdk.richmedia.util.OrientationUtils;

/**
 * The MRAID orientation properties that the creative set; by default the orientation may change.
 */
public final class OrientationProperties {

    @NonNull
    public final OrientationUtils.Orientation forceOrientation;
    public final boolean allowOrientationChange;

    public OrientationProperties(@NonNull OrientationUtils.Orientation forceOrientation, boolean allowOrientationChange) {
        this.forceOrientation = forceOrientation;
        this.allowOrientationChange = allowOrientationChange;
    }
}
