/*
 * Bridges the Smaato rewarded network-event interface to MoPub's static rewarded video API.
 * requestRewardedInterstitial stores the Smaato listener, reads the ad unit id from params,
 * installs a fresh MoPubRewardedListener as MoPub's single global listener and starts the load.
 * That inner listener forwards each MoPub callback to the stored Smaato listener, turning
 * MoPubErrorCode.EXPIRED into a TTL-expiry event. A static field records whose listener MoPub
 * currently holds, so onDestroy clears the global slot only when it belongs to this adapter.
 */
package com.smaato.sdk.mopub.rewarded.video.csm;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.TextUtils;
import com.smaato.sdk.rewarded.csm.SMARewardedNetworkEvent;
import com.smaato.sdk.rewarded.csm.SMARewardedNetworkEventListener;

import java.util.Map;
import java.util.Set;

/**
 * Mopub rewarded SDK adapter
 */
public class SMAMoPubCSMRewardedAdapter implements SMARewardedNetworkEvent {

    // reference the ad listener
    @Nullable
    public SMARewardedNetworkEventListener smaRewardedNetworkEventListener;
    /**
     * Taken from the "adUnitId" entry of params on each request. It is null before the first
     * request and is read by isValid and showAd.
     */
    @Nullable public String adUnitId;
    @Nullable
    private MoPubRewardedListener moPubRewardedListener;
    /**
     * Static because MoPub keeps one listener for all ad units. The most recent request to
     * register a listener overwrites it.
     */
    @Nullable
    private static MoPubRewardedListener registeredMoPubListener;
    /**
     * A non-static inner class, so each callback reads the outer smaRewardedNetworkEventListener
     * at the time it fires. Setting that field to null therefore silences forwarding without
     * unregistering from MoPub.
     */
    public class MoPubRewardedListener implements MoPubRewardedVideoListener {

        @Override
        public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
            Log.d("SMARewardedNetworkEvent", "MoPub rewarded ad load success.");
            Objects.onNotNull(smaRewardedNetworkEventListener, listener -> {
                listener.onAdLoaded();
            });
        }

        @Override
        public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
            Log.d("SMARewardedNetworkEvent", "MoPub rewarded ad failed to load. Error: " + errorCode.toString());
            // MoPubErrorCode.EXPIRED becomes onAdTTLExpired, and every other load error becomes
            // onAdFailedToLoad.
            if (errorCode == MoPubErrorCode.EXPIRED) {
                Objects.onNotNull(smaRewardedNetworkEventListener, listener -> {
                    listener.onAdTTLExpired();
                });
            } else {
                Objects.onNotNull(smaRewardedNetworkEventListener, listener -> {
                    listener.onAdFailedToLoad();
                });
            }
        }

        @Override
        public void onRewardedVideoStarted(@NonNull String adUnitId) {
            Log.d("SMARewardedNetworkEvent", "MoPub rewarded ad started.");
            Objects.onNotNull(smaRewardedNetworkEventListener, listener -> {
                listener.onAdStarted();
            });
        }

        @Override
        public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
            Log.d("SMARewardedNetworkEvent", "MoPub rewarded ad playback error. Error: " + errorCode.toString());
            // During playback the same EXPIRED check applies, but any other code is reported as
            // onAdError instead of a load failure.
            if (errorCode == MoPubErrorCode.EXPIRED) {
                Objects.onNotNull(smaRewardedNetworkEventListener, listener -> {
                    listener.onAdTTLExpired();
                });
            } else {
                Objects.onNotNull(smaRewardedNetworkEventListener, listener -> {
                    listener.onAdError();
                });
            }
        }

        @Override
        public void onRewardedVideoClicked(@NonNull String adUnitId) {
            Log.d("SMARewardedNetworkEvent", "MoPub rewarded ad clicked.");
            Objects.onNotNull(smaRewardedNetworkEventListener, listener -> {
                listener.onAdClicked();
            });
        }

        @Override
        public void onRewardedVideoClosed(@NonNull String adUnitId) {
            Log.d("SMARewardedNetworkEvent", "MoPub rewarded ad closed.");
            Objects.onNotNull(smaRewardedNetworkEventListener, listener -> {
                listener.onAdClosed();
            });
        }

        @Override
        public void onRewardedVideoCompleted(@NonNull Set<String> mopubAdUnitIds, @NonNull MoPubReward reward) {
            Log.d("SMARewardedNetworkEvent", "MoPub rewarded ad completed.");
            Objects.onNotNull(smaRewardedNetworkEventListener, listener -> {
                listener.onAdReward();
            });
        }
    }

    @Override
    public void onDestroy() {
        // After this, every callback below is dropped by Objects.onNotNull. adUnitId is kept, so
        // isValid and showAd still work. MoPub's one listener is unset if it is still this adapter's.
        smaRewardedNetworkEventListener = null;
        // An identity check. If adapter A registers and adapter B registers afterwards, the static
        // field holds B's listener, so destroying A leaves B's listener installed in MoPub.
        if (moPubRewardedListener != null && moPubRewardedListener == registeredMoPubListener) {
            MoPubRewardedVideos.setRewardedVideoListener(null);
            registeredMoPubListener = null;
        }
        moPubRewardedListener = null;
    }

    @NonNull
    @Override
    public String getNetworkName() {
        return "MoPub_CSM";
    }

    @Override
    public boolean isValid() {
        // Returns false before any request, after a request with an empty id, and until MoPub
        // reports a loaded video for this unit.
        return (adUnitId != null) && MoPubRewardedVideos.hasRewardedVideo(adUnitId);
    }

    @Override
    public void requestRewardedInterstitial(@NonNull Context context,
                                            @NonNull SMARewardedNetworkEventListener currentEventListener,
                                            @NonNull Map<String, String> params,
                                            @NonNull Map<String, Object> extras) {


        //  initialize the handler instance
        smaRewardedNetworkEventListener = currentEventListener;

        //  extract the ad unit id from the params map
        adUnitId = params.get("adUnitId");
        //check the ad unit id validity
        if(TextUtils.isEmpty(adUnitId)) {
            // A missing or empty id fails at once. No MoPub listener is registered and no load
            // starts.
            Log.e("SMARewardedNetworkEvent", "adUnitId cannot be extracted. Please check your configuration on SPX dashboard.");
            currentEventListener.onAdFailedToLoad();
            return;
        }

        moPubRewardedListener = new MoPubRewardedListener();
        // The static field is set together with MoPub's listener so that onDestroy's comparison
        // matches what MoPub holds. The listener must be in place before loadRewardedVideo, or
        // load callbacks could be missed.
        registeredMoPubListener = moPubRewardedListener;
        MoPubRewardedVideos.setRewardedVideoListener(moPubRewardedListener);
        MoPubRewardedVideos.loadRewardedVideo(adUnitId);
    }

    @Override
    public void showAd() {
        Objects.onNotNull(adUnitId, adUID -> {
            // If no video is loaded, nothing is shown and no callback is sent to the Smaato
            // listener.
            if (MoPubRewardedVideos.hasRewardedVideo(adUID)) {
                MoPubRewardedVideos.showRewardedVideo(adUID);
            }
        });
    }
}
