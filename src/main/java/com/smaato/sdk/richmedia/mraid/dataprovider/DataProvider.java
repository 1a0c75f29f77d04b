/*
 * Holds the current MRAID values of one ad, each in its own change notifier, so readers can take
 * the latest value or listen for updates. Orientation and audio environment are read from the
 * context once, when the object is built. The state starts at LOADING, the feature list empty and
 * viewable false. Location and placement type are fixed for the ad's life and have no notifier.
 * Nothing in the class writes updates; callers push new values through the notifiers the getters
 * return.
 */
package com.smaato.sdk.richmedia.mraid.dataprovider;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;

import com.smaato.sdk.core.util.notifier.ChangeNotifier;
import com.smaato.sdk.core.util.notifier.StandardChangeNotifier;
import com.smaato.sdk.richmedia.mraid.LayoutHelper;
import com.smaato.sdk.richmedia.mraid.MraidEnvironment;

import java.util.Collections;
import java.util.List;

/**
 * The MRAID values of one ad, each in a notifier: they start with the values of the context and
 * empty rects, and the presenter updates them.
 */
public final class DataProvider {

    @NonNull
    private final ChangeNotifier<DisplayInfo> orientationNotifier;
    /**
     * Built from two empty rects; ScreenMetrics.create yields 0 percent when the area is 0 rather
     * than dividing by zero.
     */
    @NonNull
    private final ChangeNotifier<ScreenMetrics> exposureNotifier = new StandardChangeNotifier<>(ScreenMetrics.create(new Rect(), new Rect()));
    @NonNull
    private final ChangeNotifier<Rect> currentPositionNotifier = new StandardChangeNotifier<>(new Rect());
    @NonNull
    private final ChangeNotifier<Rect> defaultPositionNotifier = new StandardChangeNotifier<>(new Rect());
    @NonNull
    private final ChangeNotifier<Rect> screenSizeNotifier = new StandardChangeNotifier<>(new Rect());
    @NonNull
    private final ChangeNotifier<Rect> maxSizeNotifier = new StandardChangeNotifier<>(new Rect());
    @NonNull
    private final ChangeNotifier<MraidEnvironment> audioVolumeNotifier;
    /**
     * Stays LOADING until a caller pushes another state into this notifier.
     */
    @NonNull
    private final ChangeNotifier<ScreenMetrics.ScreenMetricsUpdate> stateNotifier =
            new StandardChangeNotifier<>(ScreenMetrics.ScreenMetricsUpdate.LOADING);
    @NonNull
    private final ChangeNotifier<List<String>> supportedFeaturesNotifier = new StandardChangeNotifier<>(Collections.emptyList());
    /**
     * Starts false, so the ad counts as not viewable until exposure is reported.
     */
    @NonNull
    private final ChangeNotifier<Boolean> viewableNotifier = new StandardChangeNotifier<>(false);
    @NonNull
    private final LayoutHelper location;
    @NonNull
    private final ViewabilityInfo placementType;

    /**
     * The context is used only here. Later orientation or volume changes are not re-read and must
     * be pushed into the notifiers by the caller.
     */
    public DataProvider(@NonNull Context context, @NonNull LayoutHelper location, @NonNull ViewabilityInfo placementType) {
        this.orientationNotifier = new StandardChangeNotifier<>(DisplayInfo.create(context));
        this.audioVolumeNotifier = new StandardChangeNotifier<>(MraidEnvironment.create(context));
        this.location = location;
        this.placementType = placementType;
    }

    /**
     * Each getter returns the same notifier instance every time, so a listener added through one
     * call can be removed through a later one.
     */
    @NonNull
    public ChangeNotifier<DisplayInfo> getOrientationNotifier() {
        return orientationNotifier;
    }

    @NonNull
    public ChangeNotifier<ScreenMetrics> getExposureNotifier() {
        return exposureNotifier;
    }

    @NonNull
    public ChangeNotifier<Rect> getCurrentPositionNotifier() {
        return currentPositionNotifier;
    }

    @NonNull
    public ChangeNotifier<Rect> getDefaultPositionNotifier() {
        return defaultPositionNotifier;
    }

    @NonNull
    public ChangeNotifier<Rect> getScreenSizeNotifier() {
        return screenSizeNotifier;
    }

    @NonNull
    public ChangeNotifier<Rect> getMaxSizeNotifier() {
        return maxSizeNotifier;
    }

    @NonNull
    public ChangeNotifier<MraidEnvironment> getAudioVolumeNotifier() {
        return audioVolumeNotifier;
    }

    @NonNull
    public ChangeNotifier<ScreenMetrics.ScreenMetricsUpdate> getStateNotifier() {
        return stateNotifier;
    }

    @NonNull
    public ChangeNotifier<List<String>> getSupportedFeaturesNotifier() {
        return supportedFeaturesNotifier;
    }

    @NonNull
    public ChangeNotifier<Boolean> getViewableNotifier() {
        return viewableNotifier;
    }

    @NonNull
    public LayoutHelper getLocation() {
        return location;
    }

    @NonNull
    public ViewabilityInfo getPlacementType() {
        return placementType;
    }
}
