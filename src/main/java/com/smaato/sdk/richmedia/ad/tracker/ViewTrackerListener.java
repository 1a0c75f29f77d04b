package com.smaato.sdk.richmedia.ad.tracker;

/**
 * Told when a tracked view has been on screen long enough; by default that releases the listener.
 */
public interface ViewTrackerListener {

    default void onTrackingCompleted() {
        release();
    }

    default void release() {
    }
}
