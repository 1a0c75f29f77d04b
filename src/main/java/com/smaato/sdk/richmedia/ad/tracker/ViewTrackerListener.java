package com.smaato.sdk.richmedia.ad.tracker;

/**
 * Told when a tracked view has been on screen long enough; by default that calls onViewed.
 */
public interface ViewTrackerListener {

    default void onTrackingCompleted() {
        onViewed();
    }

    default void onViewed() {
    }
}
