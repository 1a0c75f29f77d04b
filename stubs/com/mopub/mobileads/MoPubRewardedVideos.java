// Stand-in for the MoPub SDK (an outside ad service, not rebuilt here): only the members that the adapters call.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * One process-wide listener, or none, for every ad unit. A load answers loaded; a show answers
 * started, a reward of one unit of an empty label, then closed, and uses the ad up.
 */
public final class MoPubRewardedVideos {
    private static final Set<String> LOADED_AD_UNIT_IDS = new HashSet<>();
    private static MoPubRewardedVideoListener listener;

    private MoPubRewardedVideos() {
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void loadRewardedVideo(String adUnitId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            LOADED_AD_UNIT_IDS.add(adUnitId);
            if (listener != null) {
                listener.onRewardedVideoLoadSuccess(adUnitId);
            }
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return LOADED_AD_UNIT_IDS.contains(adUnitId);
    }

    public static void showRewardedVideo(String adUnitId) {
        LOADED_AD_UNIT_IDS.remove(adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            listener.onRewardedVideoStarted(adUnitId);
            listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), MoPubReward.success("", 1));
            listener.onRewardedVideoClosed(adUnitId);
        });
    }
}
